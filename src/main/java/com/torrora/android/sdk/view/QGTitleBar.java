/*
 * A TextView for page titles; the two-argument constructor lets it be inflated from layout XML,
 * and setTitle only sets its text.
 */
package com.torrora.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 功能模块名字:页面标题栏
 */
public class QGTitleBar extends TextView {
    public QGTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
