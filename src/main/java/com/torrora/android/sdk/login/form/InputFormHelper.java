/*
 * Drives a login form's account and password fields inside a given root view: it looks up the
 * form's views, then wires focus highlighting, clear buttons, a show/hide password toggle and a
 * keyboard-close detector. getEmail and getPassword validate the current text, showing a toast and
 * an error background when it fails, and return the text only when it passes, otherwise an empty
 * string. Keyboard detection compares the window's visible height on each global layout and, when
 * it grows, moves focus to a holder view so the inputs lose their focused look. That layout
 * listener removes itself once the root view has left its window.
 */
package com.torrora.android.sdk.login.form;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.dialog.fragment.InputValidator;
import com.torrora.android.sdk.resource.Res;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFormHelper {
    private View rootView = null;
    private Activity activity = null;
    private View decorView = null;
    private LinearLayout mAccountLayout = null;
    private EditText mAccount = null; //帐号
    private ImageView mAccountCancel = null;
    private LinearLayout mPasswordLayout = null;
    private EditText mPassword = null; //密码
    private ImageView mPasswordVisible = null;
    private ImageView mPasswordCancel = null;
    /**
     * When true, the password text watcher leaves the eye button's visibility alone and only the
     * clear button follows the text.
     */
    private boolean suppressEyeButton = false;
    /**
     * Focus holder that requestFocusOnTarget makes focusable and focuses, pulling focus away from
     * both inputs.
     */
    private TextView mFocusView = null;

    public InputFormHelper(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // Views must be looked up before events are wired, because bindFormEvent calls methods on
        // fields that bindFormObject fills.
        bindFormObject();
        bindFormEvent();
    }

    /**
     * Leaves the field in the same state a tap on the eye button gives when the text is hidden, so
     * the next tap hides it again.
     */
    public void showPassword() {
        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPasswordVisible.setBackgroundResource(Res.Drawable.ic_password_shown);
    }

    public void clearFormValue() {
        mPassword.setText("");
        mAccount.setText("");
    }

    /**
     * Validation runs on every call and has visible effects: a failing password shows a toast and
     * the error background, and an empty string is returned.
     */
    public String getPassword() {
        return validatePassword() ? mPassword.getText().toString() : "";
    }

    public String getEmail() {
        return validateEmail() ? mAccount.getText().toString() : "";
    }

    public void showToast(String msg) {
        ToastHelper.show(activity, msg);
    }

    private void bindFormObject() {
        decorView = activity.getWindow().getDecorView();
        mAccountLayout = (LinearLayout)rootView.findViewById(Res.Id.layout_account);
        mAccount = (EditText)rootView.findViewById(Res.Id.edit_account);
        mAccountCancel = (ImageView)rootView.findViewById(Res.Id.btn_account_clear);
        mPasswordLayout = (LinearLayout)rootView.findViewById(Res.Id.layout_password);
        mPassword = (EditText)rootView.findViewById(Res.Id.edit_password);
        mPasswordVisible = (ImageView)rootView.findViewById(Res.Id.btn_password_toggle);
        mPasswordCancel = (ImageView)rootView.findViewById(Res.Id.btn_password_clear);
        mFocusView = (TextView)rootView.findViewById(Res.Id.view_focus_holder);
    }

    private void bindFormEvent() {

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reused on each layout pass; lastHeight starts at 0, so the first pass only records a
            // height.
            private final Rect rect = new Rect();
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                if (rootView.getWindowToken() == null) { // the form's screen is gone
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                decorView.getWindowVisibleDisplayFrame(rect);
                int nowHeight = rect.height();
                if (0 != lastHeight) {
                    // A change of 150 pixels or less either way is ignored. Example: the height
                    // going from 1000 to 1800 is a rise of 800, so it counts as the keyboard
                    // closing and focus moves to the holder; 1800 to 1000 counts as opening and
                    // changes nothing.
                    if (lastHeight > nowHeight + 150) {
                        // keyboard opened: nothing to do
                    } else if (lastHeight + 150 < nowHeight) {
                        // keyboard closed: move focus away from the inputs
                        requestFocusOnTarget();
                    }
                }
                // Stored after every pass, even ignored ones, so each comparison is against the
                // previous layout, not the first.
                lastHeight = nowHeight;
            }
        });

        //焦点
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the input's parent view, so each input must sit directly inside the
                // layout meant to carry the background.
                if (hasFocus) {
                    ((View)v.getParent()).setBackgroundResource(Res.Drawable.bg_input_focused);
                } else {
                    ((View)v.getParent()).setBackgroundResource(Res.Drawable.bg_input_normal);
                }
            }
        };
        mAccount.setOnFocusChangeListener(focusListener);
        mPassword.setOnFocusChangeListener(focusListener);
        //帐号删除事件
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the account has text; tapping it empties the
                // field, which runs this watcher again and hides the button.
                if (!"".equals(mAccount.getText().toString())) {
                    mAccountCancel.setVisibility(View.VISIBLE);
                } else {
                    mAccountCancel.setVisibility(View.GONE);
                }
            }
        });
        mAccountCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccount.setText("");
            }
        });
        //密码事件
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both password buttons follow the text the same way, except that
                // suppressEyeButton freezes the eye button's visibility.
                if (!"".equals(mPassword.getText().toString())) {
                    if (!suppressEyeButton) {
                        mPasswordVisible.setVisibility(View.VISIBLE);
                    }
                    mPasswordCancel.setVisibility(View.VISIBLE);
                } else {
                    if (!suppressEyeButton) {
                        mPasswordVisible.setVisibility(View.GONE);
                    }
                    mPasswordCancel.setVisibility(View.GONE);
                }
            }
        });

        mPasswordVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text counts as shown only when the transformation is exactly the shared
                // HideReturnsTransformationMethod instance; any other method is treated as hidden,
                // so the tap shows the text.
                if (mPassword.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordVisible.setBackgroundResource(Res.Drawable.ic_password_shown);
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordVisible.setBackgroundResource(Res.Drawable.ic_password_hidden);
                }
            }
        });
        mPasswordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassword.setText("");
            }
        });
    }


    private void requestFocusOnTarget() {
        // Making the holder focusable in touch mode lets requestFocus succeed while the user is
        // touching the screen; the inputs then lose focus and their focus listener resets the
        // background to normal.
        mFocusView.setFocusable(true);
        mFocusView.setFocusableInTouchMode(true);
        mFocusView.requestFocus();
        mFocusView.requestFocusFromTouch();
    }

    private boolean validateEmail() {
        String emailStr = mAccount.getText().toString();

        //正则表达式
        Pattern pattern = Pattern.compile("(\\w*)[A-Z]");
        boolean isValid = InputValidator.isValidEmail(emailStr);
        // Empty and malformed input get different messages, but both mark the account layout with
        // the error background.
        if (!isValid) {
            if (TextUtils.isEmpty(emailStr)) {
                showToast(getString(Res.StringRes.email_empty));
            } else {
                showToast(getString(Res.StringRes.email_invalid));
            }

            mAccountLayout.setBackgroundResource(Res.Drawable.bg_input_error);
        } else {
            // The uppercase check runs only after the general format passes, so an invalid address
            // never gets the uppercase message.
            Matcher matcher = pattern.matcher(emailStr);
            if (matcher.find()) {
                Log.d("Email", "邮箱包含大写字母！！！");
                isValid = false;
                showToast(getString(Res.StringRes.email_uppercase));
                mAccountLayout.setBackgroundResource(Res.Drawable.bg_input_error);
            } else {
                Log.d("Email", "正确的邮箱");
                // A passing address resets the background, undoing an earlier error mark.
                mAccountLayout.setBackgroundResource(Res.Drawable.bg_input_normal);
            }
        }
        return isValid;
    }

    private boolean validatePassword() {
        String pwStr = mPassword.getText().toString();
        boolean isValid = InputValidator.isValidPassword(pwStr);

        // As with the email, an empty password and a rejected one get different toasts, and
        // passing clears any earlier error background.
        if (!isValid) {
            if (TextUtils.isEmpty(pwStr)) {
                showToast(getString(Res.StringRes.password_empty));
            } else {
                showToast(getString(Res.StringRes.password_invalid));
            }
            mPasswordLayout.setBackgroundResource(Res.Drawable.bg_input_error);
        } else {
            mPasswordLayout.setBackgroundResource(Res.Drawable.bg_input_normal);
        }
        return isValid;
    }

    /**
     * Resolves validation messages from the activity's resources, so toasts follow the activity's
     * current locale.
     */
    private String getString(int resId) {
        return this.activity.getResources().getString(resId);
    }
}
