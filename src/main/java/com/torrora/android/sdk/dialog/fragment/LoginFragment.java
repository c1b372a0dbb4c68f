/*
 * Shows the SDK's login screen and turns each user action into a call on a LoginListener that the
 * host supplies through setLoginListener. The layout is inflated in onCreateView.
 * onActivityCreated then looks up the views, sets their visibility from ProductConfig and
 * QuickGameSDKImpl flags, attaches handlers, builds the InputFormHelper and creates one manager
 * per enabled third-party platform. Each manager reports back through a ThirdLoginListener that
 * forwards success and failure to the LoginListener, and onActivityResult hands activity results
 * on to the Google, Facebook, Line and VK managers. The back key, a tap on the content frame and
 * onBackPressed all clear the login session and finish the host activity.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.login.form.InputFormHelper;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.res.ResourceIds.ColorRes;
import com.torrora.android.sdk.res.ResourceIds.Id;
import com.torrora.android.sdk.res.ResourceIds.Layout;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.thirdlogin.FacebookLoginManager;
import com.torrora.android.sdk.thirdlogin.GoogleLoginManager;
import com.torrora.android.sdk.thirdlogin.LineLoginManager;
import com.torrora.android.sdk.thirdlogin.NaverLoginManager;
import com.torrora.android.sdk.thirdlogin.ThirdLoginListener;
import com.torrora.android.sdk.thirdlogin.TwitterManager;
import com.torrora.android.sdk.thirdlogin.VkLoginManager;

public class LoginFragment extends BaseFragment {
    /**
     * Inflated layout kept so initViews, initListeners and InputFormHelper can find child views;
     * it stays null until onCreateView runs.
     */
    private View rootView = null;
    private FrameLayout contentFrame = null;
    /**
     * Built in onActivityCreated after the handlers are attached; the login button reads email and
     * password from it only when clicked, so it is set by then.
     */
    private InputFormHelper accountHelper = null;
    private TextView registerText = null;
    private TextView forgotPasswordText = null;
    private TextView loginButton = null;
    private TextView registerButton = null;
    private TextView submitButton = null;
    private TextView googleLoginButton = null;
    private TextView facebookLoginButton = null;

    /**
     * Sections whose visibility initViews switches according to the email-hidden, guest-mode and
     * sevenSenses flags.
     */
    private LinearLayout phoneLoginLayout = null;
    private LinearLayout emailLoginLayout = null;
    private LinearLayout guestLoginLayout = null;
    private LinearLayout socialLoginLayout = null;
    private LinearLayout sevenSensesLayout = null;

    /**
     * Icon buttons, one per platform; initViews hides each one whose platform flag is off, and in
     * sevenSenses mode hides the Google and Facebook ones in favour of the text buttons and icons
     * above.
     */
    private ImageButton twitterButton = null;
    private ImageButton googleButton = null;
    private ImageButton facebookButton = null;
    private ImageView googleIcon = null;
    private ImageView facebookIcon = null;
    private ImageButton naverButton = null;
    private ImageButton lineButton = null;
    private ImageButton vkButton = null;

    private EditText usernameInput = null;
    private EditText passwordInput = null;
    /**
     * Receives every user action; it has to be set through setLoginListener before the fragment
     * starts, because onStart and the handlers call it without a null check.
     */
    private LoginListener loginListener = null;

    /**
     * Each manager stays null unless its ProductConfig flag is on, because onActivityCreated
     * creates only those; onActivityResult checks for null for this reason.
     */
    private FacebookLoginManager facebookManager = null;
    private GoogleLoginManager googleManager = null;
    private NaverLoginManager naverManager = null;
    private TwitterManager twitterManager = null;
    private LineLoginManager lineManager = null;
    private VkLoginManager vkManager = null;

    /**
     * Creates the fragment with no arguments bundle; the host then calls setLoginListener.
     */
    public static LoginFragment newInstance () {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onAttach (Context context) {
        Log.d("LoginFragment", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreateView");
        // attachToRoot is false so the container adds the view itself; the view is kept for
        // lookups in onActivityCreated.
        rootView = inflater.inflate(Layout.fragment_login, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        Log.d("LoginFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because initListeners attaches handlers to the fields it
        // fills.
        initViews();
        initListeners();

        accountHelper = new InputFormHelper(getActivity(), rootView);

         // 初始化第三方登录
        if (ProductConfig.isFacebookEnabled) {
            this.facebookManager = new FacebookLoginManager();
            // Facebook takes its listener through setListener and is then initialised with no
            // arguments, while the other platforms receive the activity and the listener in init.
            this.facebookManager.setListener(new ThirdLoginListener() {
                @Override
                public void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt) {
                    // Passes platform, openId, tokenType and expireAt, in that order; the
                    // accessToken argument is not passed on.
                    loginListener.onThirdPartyLogin(platform, openId, tokenType, expireAt);
                }

                @Override
                public void onError(String msg) {
                    loginListener.onThirdPartyError(msg);
                }

                @Override
                public void onCancel() {
                    // A cancelled sign-in is reported through onThirdPartyError with the message
                    // cancel, so the host can tell it from a real error only by that string.
                    loginListener.onThirdPartyError("cancel");
                }
            });

            this.facebookManager.init();
        }

        if (ProductConfig.isGoogleEnabled) {
            this.googleManager = new GoogleLoginManager();
            // Forwards the same way as the Facebook listener: success goes to onThirdPartyLogin,
            // and errors and cancel go to onThirdPartyError.
            this.googleManager.init(getActivity(), new ThirdLoginListener() {
                @Override
                public void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt) {
                    loginListener.onThirdPartyLogin(platform, openId, tokenType, expireAt);
                }

                @Override
                public void onError(String msg) {
                    loginListener.onThirdPartyError(msg);
                }

                @Override
                public void onCancel() {
                    loginListener.onThirdPartyError("cancel");
                }
            });
        }

        if (ProductConfig.isNaverEnabled) {
            this.naverManager = new NaverLoginManager();
            // Naver reports through the same forwarding listener shape.
            this.naverManager.init(getActivity(), new ThirdLoginListener() {
                @Override
                public void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt) {
                    loginListener.onThirdPartyLogin(platform, openId, tokenType, expireAt);
                }

                @Override
                public void onError(String msg) {
                    loginListener.onThirdPartyError(msg);
                }

                @Override
                public void onCancel() {
                    loginListener.onThirdPartyError("cancel");
                }
            });
        }

        if (ProductConfig.isTwitterEnabled) {
            this.twitterManager = new TwitterManager();
            // Twitter reports through the same forwarding listener shape.
            this.twitterManager.init(getActivity(), new ThirdLoginListener() {
                @Override
                public void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt) {
                    loginListener.onThirdPartyLogin(platform, openId, tokenType, expireAt);
                }

                @Override
                public void onError(String msg) {
                    loginListener.onThirdPartyError(msg);
                }

                @Override
                public void onCancel() {
                    loginListener.onThirdPartyError("cancel");
                }
            });
        }

        if (ProductConfig.isLineEnabled) {
            this.lineManager = new LineLoginManager();
            // Line reports through the same forwarding listener shape.
            this.lineManager.init(getActivity(), new ThirdLoginListener() {
                @Override
                public void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt) {
                    loginListener.onThirdPartyLogin(platform, openId, tokenType, expireAt);
                }

                @Override
                public void onError(String msg) {
                    loginListener.onThirdPartyError(msg);
                }

                @Override
                public void onCancel() {
                    loginListener.onThirdPartyError("cancel");
                }
            });
        }

        if (ProductConfig.isVkEnabled) {
            this.vkManager = new VkLoginManager();
            // VK reports through the same forwarding listener shape.
            this.vkManager.init(getActivity(), new ThirdLoginListener() {
                @Override
                public void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt) {
                    loginListener.onThirdPartyLogin(platform, openId, tokenType, expireAt);
                }

                @Override
                public void onError(String msg) {
                    loginListener.onThirdPartyError(msg);
                }

                @Override
                public void onCancel() {
                    loginListener.onThirdPartyError("cancel");
                }
            });
        }
    }

    /**
     * Left empty; view lookups happen in initViews, which onActivityCreated calls.
     */
    @Override
    protected void initView (View rootView) {

    }

    private void initViews () {
        contentFrame = (FrameLayout) rootView.findViewById(Id.content_frame);
        registerText = (TextView) rootView.findViewById(Id.register_text);
        forgotPasswordText = (TextView) rootView.findViewById(Id.forgot_password_text);
        loginButton = (TextView) rootView.findViewById(Id.login_button);
        registerButton = (TextView) rootView.findViewById(Id.register_button);
        usernameInput = (EditText) rootView.findViewById(Id.username_input);
        passwordInput = (EditText) rootView.findViewById(Id.password_input);
        submitButton = (TextView) rootView.findViewById(Id.submit_button);
        googleLoginButton = (TextView) rootView.findViewById(Id.google_login_text);
        facebookLoginButton = (TextView) rootView.findViewById(Id.facebook_login_text);

        facebookButton = (ImageButton) rootView.findViewById(Id.facebook_button);
        googleButton = (ImageButton) rootView.findViewById(Id.google_button);
        facebookIcon = (ImageView) rootView.findViewById(Id.facebook_icon);
        googleIcon = (ImageView) rootView.findViewById(Id.google_icon);
        naverButton = (ImageButton) rootView.findViewById(Id.naver_button);
        twitterButton = (ImageButton) rootView.findViewById(Id.twitter_button);
        lineButton = (ImageButton) rootView.findViewById(Id.line_button);
        vkButton = (ImageButton) rootView.findViewById(Id.vk_button);

        phoneLoginLayout = (LinearLayout)rootView.findViewById(Id.phone_login_layout);
        emailLoginLayout = (LinearLayout)rootView.findViewById(Id.email_login_layout);
        guestLoginLayout = (LinearLayout)rootView.findViewById(Id.guest_login_layout);
        socialLoginLayout = (LinearLayout)rootView.findViewById(Id.social_login_layout);
        sevenSensesLayout = (LinearLayout)rootView.findViewById(Id.seven_senses_layout);

        // This hiding can be undone: the sevenSenses block below runs afterwards and makes the
        // phone layout and the login button visible again.
        if (ProductConfig.isEmailLoginHidden) {
            phoneLoginLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            emailLoginLayout.setVisibility(View.GONE);
        }

        // for sevenSenses
        if (QuickGameSDKImpl.isForSevenSenses) {
            phoneLoginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.VISIBLE);
            // In sevenSenses mode the register link is shown and the forgot-password link is
            // removed.
            forgotPasswordText.setVisibility(View.GONE);
        }

        // Guest mode shows the guest and social sections and hides the register button, leaving
        // submit as the action; otherwise the submit button is hidden and the register button
        // keeps its layout visibility.
        if (ProductConfig.isGuestMode) {
            guestLoginLayout.setVisibility(View.VISIBLE);
            socialLoginLayout.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.GONE);
        }

        // Each disabled platform has its icon button removed, so no visible icon button leads to a
        // manager that was never created.
        if (!ProductConfig.isNaverEnabled) {
            Log.d("LoginFragment", "hide naver login");
            naverButton.setVisibility(View.GONE);
        }

        if (!ProductConfig.isFacebookEnabled) {
            Log.d("LoginFragment", "hide fb login");
            facebookButton.setVisibility(View.GONE);
        }

        if (!ProductConfig.isGoogleEnabled) {
            Log.d("LoginFragment", "hide google login");
            googleButton.setVisibility(View.GONE);
        }

        if (!ProductConfig.isTwitterEnabled) {
            Log.d("LoginFragment", "hide twitter login");
            twitterButton.setVisibility(View.GONE);
        }

        if (!ProductConfig.isLineEnabled) {
            Log.d("LoginFragment", "hide line login");
            lineButton.setVisibility(View.GONE);
        }

        if (!ProductConfig.isVkEnabled) {
            Log.d("LoginFragment", "hide VK Login");
            vkButton.setVisibility(View.GONE);
        }

        // for sevenSenses
        if (QuickGameSDKImpl.isForSevenSenses) {
            sevenSensesLayout.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.GONE);
            googleButton.setVisibility(View.GONE);

            if (!ProductConfig.isGoogleEnabled) {
                googleLoginButton.setVisibility(View.GONE);
                googleIcon.setVisibility(View.GONE);
            }
            if (!ProductConfig.isFacebookEnabled) {
                facebookLoginButton.setVisibility(View.GONE);
                facebookIcon.setVisibility(View.GONE);
            }
        } else {
            sevenSensesLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners () {
        // The root must be focusable and hold focus, otherwise the key listener below would not
        // receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of back is consumed and triggers onBackPressed; the up event
                // and every other key return false and pass on.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        // Shared by both text links: a press sets the pressed colour, and a release restores the
        // normal colour and then dispatches by view identity, forgotPasswordText to
        // onForgotPassword and registerText to onGuestLogin. Returning true consumes every event,
        // so these views never see click events.
        View.OnTouchListener linkTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)v).setTextColor(getActivity().getResources().getColor(ColorRes.text_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)v).setTextColor(getActivity().getResources().getColor(ColorRes.text_normal));
                        if (v == forgotPasswordText) {
                            loginListener.onForgotPassword();
                        } else if (v == registerText) {
                            loginListener.onGuestLogin();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        registerText.setOnTouchListener(linkTouchListener);
        forgotPasswordText.setOnTouchListener(linkTouchListener);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values must be non-empty. If either is an empty string the click does
                // nothing and shows no message; for example, a filled account with an empty
                // password returns at once.
                String account = accountHelper.getEmail();
                String password = accountHelper.getPassword();
                if ("".equals(account) || "".equals(password)) {
                    return;
                }
                // Arguments go password first, then account, matching the interface order.
                loginListener.onLogin(password, account);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginListener.onRegister();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the username text as typed, with no empty check, unlike the login button.
                String account = usernameInput.getText().toString();
                loginListener.onSubmit(account);
            }
        });

        // A tap on the content frame behaves like back: it clears the session and finishes the
        // activity.
        contentFrame.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                onBackPressed();
            }
        });
        // Outside sevenSenses the Google and Facebook icon buttons start sign-in; each handler is
        // set only when its platform is enabled, matching the managers that exist.
        if(!QuickGameSDKImpl.isForSevenSenses) {
            if(ProductConfig.isGoogleEnabled) {
                googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        googleManager.login(getActivity());
                    }
                });
            }

            if(ProductConfig.isFacebookEnabled) {
                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facebookManager.login(getActivity());
                    }
                });
            }

        }

        // Naver, Twitter, Line and VK handlers call their managers on click; initViews set the
        // buttons of disabled platforms to GONE.
        naverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naverManager.login(getActivity());
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterManager.login(getActivity());
            }
        });

        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineManager.login(getActivity());
            }
        });

        vkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vkManager.login(getActivity());
            }
        });

        // for sevenSenses
        if (QuickGameSDKImpl.isForSevenSenses) {
            // In sevenSenses mode sign-in starts from the text buttons instead of the icon
            // buttons, again only for enabled platforms.
            if(ProductConfig.isGoogleEnabled) {
                googleLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        googleManager.login(getActivity());
                    }
                });
            }

            if(ProductConfig.isFacebookEnabled) {
                facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facebookManager.login(getActivity());
                    }
                });
            }
        }
    }

    @Override
    public void onStart () {
        Log.d("LoginFragment", "onStart");
        super.onStart();

        // Pre-fills the username with the saved account when the validator accepts it;
        // getSavedAccount is called twice, once to check and once to fill.
        if (InputValidator.isValid(loginListener.getSavedAccount())) {
            usernameInput.setText(loginListener.getSavedAccount());
        }
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    public void setLoginListener (LoginListener listener) {
        loginListener = listener;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the stored login session, tells the listener, then finishes the host activity;
        // the back key, the content-frame tap and any other caller all end the login flow this
        // way.
        GameSessionManager.getInstance().setLoginSession(null);
        loginListener.onExit();
        getActivity().finish();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to every enabled manager that exists; the null check matters because
        // managers are created only in onActivityCreated.
        if (ProductConfig.isGoogleEnabled && googleManager != null) {
            googleManager.onActivityResult(requestCode, resultCode, data);
        }
        if (ProductConfig.isFacebookEnabled && facebookManager != null) {
            facebookManager.onActivityResult(requestCode, resultCode, data);
        }
        if (ProductConfig.isLineEnabled && lineManager != null) {
            lineManager.onActivityResult(requestCode, resultCode, data);
        }
        if (ProductConfig.isVkEnabled && vkManager != null) {
            vkManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        Log.d("LoginFragment", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("LoginFragment", "onDestroy");
        super.onDestroy();
    }

    /**
     * Callbacks through which the fragment hands every action to the host; getSavedAccount is the
     * only one whose return value the fragment uses, in onStart.
     */
    public interface LoginListener {
        void onForgotPassword ();
        void onSubmit (String account);
        void onLogin (String password, String account);
        /**
         * The fragment's own calls put tokenType in the accessToken slot and expireAt in the extra
         * slot.
         */
        void onThirdPartyLogin (String platform, String openId, String accessToken, String extra);
        void onGuestLogin ();
        void onThirdPartyError (String msg);
        void onExit ();
        void onRegister ();
        String getSavedAccount ();
    }
}
