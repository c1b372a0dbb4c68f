/*
 * Drives an account-entry form: it finds the account box, input field, clear button and a
 * focus-target view, then wires listeners for focus styling, clear-button visibility, and moving
 * focus off the field when the visible window height grows sharply. Callers read the entry through
 * getAccount, which validates it first. A rejected entry gets a toast and an error background, and
 * getAccount then returns an empty string.
 */
package com.torrora.android.sdk.login.form;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmPresenter {
    private Activity activity;
    private View rootView = null;
    private View decorView = null;
    private LinearLayout accountBox = null;
    private EditText accountInput = null;
    private ImageView clearButton = null;
    private TextView focusTarget = null;

    /**
     * Looks the views up in the activity's own content and leaves rootView null. Binding has to
     * come before setupListeners, because the listeners dereference every bound field.
     */
    public ConfirmPresenter(Activity activity) {
        this.activity = activity;
        bindActivityViews(activity);
        setupListeners();
    }

    /**
     * Looks the views up under the given rootView instead, which also lets the layout listener
     * unregister itself once that view leaves its window.
     */
    public ConfirmPresenter(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        bindRootViews();
        setupListeners();
    }

    /**
     * Validation runs on every call and may show a toast and restyle the box. An empty input and a
     * rejected one both come back as the empty string.
     */
    public String getAccount() {
        if (validateAccount()) {
            return accountInput.getText().toString();
        } else {
            return "";
        }
    }

    public void showToast(String msg) {
        ToastHelper.show(activity, msg);
    }

    private void bindRootViews() {
        decorView = activity.getWindow().getDecorView();
        accountBox = rootView.findViewById(Id.confirmAccountBox);
        accountInput = rootView.findViewById(Id.confirmAccountInput);
        clearButton = rootView.findViewById(Id.confirmAccountClear);
        focusTarget = rootView.findViewById(Id.focusTarget);
    }

    private void bindActivityViews(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        accountBox = activity.findViewById(Id.confirmAccountBox);
        accountInput = activity.findViewById(Id.confirmAccountInput);
        clearButton = activity.findViewById(Id.confirmAccountClear);
        focusTarget = activity.findViewById(Id.focusTarget);
    }

    private void setupListeners() {

        // Watches the whole window's layout to detect the soft keyboard closing. It keeps the
        // previous visible height in lastHeight between callbacks.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;
            private static final int HEIGHT_THRESHOLD = 150;
            @Override
            public void onGlobalLayout() {
                // Unregistering happens only for a given rootView that has lost its window token.
                // With the activity constructor rootView is null, so the listener stays attached.
                if (rootView != null && rootView.getWindowToken() == null) { // the form's screen is gone
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                ConfirmPresenter.this.decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currHeight = visibleFrame.height();
                // The first callback only records the height. After that, a growth of more than
                // 150 pixels moves focus: going from 1000 to 1800 gives 1000 + 150 = 1150 < 1800
                // and triggers, while 1000 to 1100 does not.
                if (lastHeight != 0) {
                    //可见高度明显变大，则为键盘收起
                    if (lastHeight <= currHeight + HEIGHT_THRESHOLD && lastHeight + HEIGHT_THRESHOLD < currHeight) {
                        focusScrollTarget();
                    }
                }
                lastHeight = currHeight;
            }
        });

        // Colors the field's direct parent rather than the field, so that parent must be a View
        // for the cast to hold.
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

        accountInput.setOnFocusChangeListener(focusChangeListener);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(accountInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which then hides the clear button.
                accountInput.setText("");
            }
        });
    }

    // 抢夺焦点, 让EditText的焦点消失
    private void focusScrollTarget() {
        // The target is made focusable in both modes before asking for focus, because a view that
        // isn't focusable ignores the request.
        focusTarget.setFocusable(true);
        focusTarget.setFocusableInTouchMode(true);
        focusTarget.requestFocus();
        focusTarget.requestFocusFromTouch();
    }

    // 校验账号信息
    private boolean validateAccount() {
        String userName = accountInput.getText().toString();
        // Because \w* may match nothing and find searches the whole string, this matches any input
        // that contains an ASCII capital A to Z, such as "abcD".
        Pattern pattern = Pattern.compile("(\\w*)[A-Z]");
        Matcher matcher = pattern.matcher(userName);

        // The uppercase check runs only when InputValidator accepts the name. A name that passes
        // that check but contains a capital is still turned into a failure below.
        boolean result = InputValidator.isValidAccountName(userName);

        if (!result) {
            if (TextUtils.isEmpty(userName)) {
                showToast(getString(StringRes.confirmAccountEmpty));
            } else {
                showToast(getString(StringRes.confirmAccountInvalid));
            }
            accountBox.setBackgroundResource(Drawable.inputBoxError);
        }
        // 大写字母
        else if (matcher.find()) {
            showToast(getString(StringRes.accountHasUppercase));
            accountBox.setBackgroundResource(Drawable.inputBoxError);
            result = false;
        } else {
            accountBox.setBackgroundResource(Drawable.inputBoxNormal);
        }

        return result;
    }

    //获取String.xml中的字符串
    private String getString(int strId) {
        return activity.getResources().getString(strId);
    }
}
