/*
 * The layouts of the two trash screens, the account fragment and the success fragment.
 */
package com.torrora.android.sdk.resource.ids;

import com.torrora.android.sdk.res.R;

public class Layout {
    public static final int trash_account_fragment = R.layout.trash_account_fragment;
    public static final int trash_success_fragment = R.layout.trash_success_fragment;
}
