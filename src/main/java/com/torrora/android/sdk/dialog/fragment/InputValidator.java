/*
 * Static regex checks for login form input; every check returns false for null.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 功能模块名字:登录表单的输入校验
 */
public class InputValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 6 to 20 characters, none of them whitespace.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    private static final Pattern ACCOUNT = Pattern.compile("^[\\w.@+-]{4,50}$");

    /**
     * True only when s has at least one non-whitespace character.
     */
    public static boolean isValid(String s) {
        return !TextUtils.isEmpty(s) && s.trim().length() > 0;
    }

    public static boolean isValidEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /** an account name or a code: letters, digits and . @ + - _ */
    public static boolean isValidAccount(String s) {
        return s != null && ACCOUNT.matcher(s).matches();
    }

    public static boolean isValidAccountName(String s) {
        return isValidAccount(s);
    }
}
