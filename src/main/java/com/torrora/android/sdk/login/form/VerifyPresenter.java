/*
 * Drives a form with a verification-code field and a password field, binding their boxes and
 * inputs, the code's clear button, the password's show/hide toggle and a focus-target view. It
 * then wires listeners for focus styling, button visibility, password visibility, and a
 * keyboard-closing check that moves focus off the fields. getCode and getPassword each validate
 * only their own field on demand: a rejection shows a toast and an error background, and the
 * getter returns an empty string. The constructors set the password's transformation last, so the
 * password starts out readable.
 */
package com.torrora.android.sdk.login.form;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.dialog.fragment.InputValidator;
import com.torrora.android.sdk.ui.res.Drawable;
import com.torrora.android.sdk.ui.res.Id;
import com.torrora.android.sdk.ui.res.StringRes;

public class VerifyPresenter {
    private Activity activity;
    private View rootView = null;
    private View decorView = null;
    private LinearLayout codeBox = null;
    private EditText codeInput = null;
    private ImageView clearButton = null;
    private LinearLayout passwordBox = null;
    private EditText passwordInput = null;
    private ImageView passwordToggle = null;
    private TextView focusTarget = null;


    /**
     * Binds from the activity's own content, so rootView stays null. The last line must follow
     * binding because it dereferences passwordInput.
     */
    public VerifyPresenter(Activity activity) {
        this.activity = activity;
        bindActivityViews(activity);
        setupListeners();
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Binds under the given rootView, which lets the layout listener unregister once that view is
     * detached.
     */
    public VerifyPresenter(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        bindRootViews();
        setupListeners();
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Each call revalidates and may show a toast and restyle the box. An empty result means the
     * password was either empty or rejected.
     */
    public String getPassword() {
        if (validatePassword()) {
            return passwordInput.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Same contract as getPassword: a code that is rejected or empty yields the empty string.
     */
    public String getCode() {
        if (validateCode()) {
            return codeInput.getText().toString();
        } else {
            return "";
        }
    }

    public void showToast(String msg) {
        ToastHelper.show(activity, msg);
    }

    private void bindRootViews() {
        decorView = activity.getWindow().getDecorView();
        codeBox = rootView.findViewById(Id.verifyCodeBox);
        codeInput = rootView.findViewById(Id.verifyCodeInput);
        clearButton = rootView.findViewById(Id.verifyCodeClear);
        passwordBox = rootView.findViewById(Id.passwordBox);
        passwordInput = rootView.findViewById(Id.passwordInput);
        passwordToggle = rootView.findViewById(Id.passwordToggle);
        focusTarget = rootView.findViewById(Id.focusTarget);
    }

    private void bindActivityViews(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        codeBox = activity.findViewById(Id.verifyCodeBox);
        codeInput = activity.findViewById(Id.verifyCodeInput);
        clearButton = activity.findViewById(Id.verifyCodeClear);
        passwordBox = activity.findViewById(Id.passwordBox);
        passwordInput = activity.findViewById(Id.passwordInput);
        passwordToggle = activity.findViewById(Id.passwordToggle);
        focusTarget = activity.findViewById(Id.focusTarget);
    }

    private void setupListeners() {
        // Tracks the visible window height across layout passes to spot the soft keyboard closing.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;
            private static final int HEIGHT_THRESHOLD = 150;

            @Override
            public void onGlobalLayout() {
                // Unregisters only when a rootView was given and has lost its window token. The
                // activity constructor leaves rootView null, so that listener stays attached.
                if (rootView != null && rootView.getWindowToken() == null) { // the form's screen is gone
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                VerifyPresenter.this.decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currHeight = visibleFrame.height();
                // The first callback only records the height. After that, focus moves when the
                // height grows by more than 150 pixels: 900 to 1700 gives 900 + 150 = 1050 < 1700
                // and triggers, 900 to 1000 does not, and a shrink never does.
                if (lastHeight != 0) {
                    //可见高度明显变大，则为键盘收起
                    if (lastHeight <= currHeight + HEIGHT_THRESHOLD && lastHeight + HEIGHT_THRESHOLD < currHeight) {
                        focusScrollTarget();
                    }
                }
                lastHeight = currHeight;
            }
        });

        // This listener is shared by both inputs. It styles each field's direct parent, which must
        // be a View for the cast to hold.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((View) v.getParent()).setBackgroundResource(Drawable.inputBoxFocused);
                } else {
                    ((View) v.getParent()).setBackgroundResource(Drawable.inputBoxNormal);
                }
            }
        };

        codeInput.setOnFocusChangeListener(focusChangeListener);
        passwordInput.setOnFocusChangeListener(focusChangeListener);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the code field has text. Clearing the
                // field below fires this watcher again and hides the button.
                if (!"".equals(codeInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toggle is visible only while the password field holds text.
                if (!"".equals(passwordInput.getText().toString())) {
                    passwordToggle.setVisibility(View.VISIBLE);
                } else {
                    passwordToggle.setVisibility(View.GONE);
                }
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Compares by identity against the shared singleton. The constructors start with
                // HideReturnsTransformationMethod, so the first click masks the text and shows the
                // hidden icon, and the next click restores readable text with the shown icon.
                if (passwordInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setBackgroundResource(Drawable.passwordShownIcon);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setBackgroundResource(Drawable.passwordHiddenIcon);
                }
            }
        });
    }

    // 抢夺焦点, 让EditText的焦点消失
    private void focusScrollTarget() {
        // The target is made focusable in both modes before asking for focus, because a
        // non-focusable view ignores the request. Taking focus off an input fires the shared focus
        // listener, which resets that input's parent to the normal background.
        focusTarget.setFocusable(true);
        focusTarget.setFocusableInTouchMode(true);
        focusTarget.requestFocus();
        focusTarget.requestFocusFromTouch();
    }

    // 校验验证码
    private boolean validateCode() {

        String code = codeInput.getText().toString();
        // The code is judged by InputValidator.isValidAccount. The empty case is told apart only
        // to choose which message to show.
        boolean result = InputValidator.isValidAccount(code);
        if (!result) {
            if (TextUtils.isEmpty(code)) {
                showToast(getString(StringRes.verifyCodeEmpty));
            } else {
                showToast(getString(StringRes.verifyCodeInvalid));
            }
            // Any rejection marks the code box with the error background, and a later valid check
            // resets it to normal.
            codeBox.setBackgroundResource(Drawable.inputBoxError);
        } else {
            codeBox.setBackgroundResource(Drawable.inputBoxNormal);
        }

        return result;
    }

    // 校验密码信息
    private boolean validatePassword() {

        String password = passwordInput.getText().toString();
        // A rejected password gets the empty or the invalid message depending on
        // TextUtils.isEmpty, then the error background. A valid one resets the box to normal.
        boolean result = InputValidator.isValidPassword(password);
        if (!result) {
            if (TextUtils.isEmpty(password)) {
                showToast(getString(StringRes.passwordEmpty));
            } else {
                showToast(getString(StringRes.passwordInvalid));
            }
            passwordBox.setBackgroundResource(Drawable.inputBoxError);
        } else {
            passwordBox.setBackgroundResource(Drawable.inputBoxNormal);
        }

        return result;
    }

    //获取String.xml中的字符串
    private String getString(int strId) {
        // Reads the message text from the activity's resources by id.
        return activity.getResources().getString(strId);
    }
}
