/*
 * Hosts the account deletion screens in one container. The first screen is added only on a fresh
 * start, because a restored activity gets its fragments back. The fragment manager is exposed
 * through a static field.
 */
package com.torrora.android.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.fragment.TrashAccountFragment;
import com.torrora.android.sdk.res.R;

/**
 * 注销账号: 先显示 TrashAccountFragment, 注销成功后由它切换到 TrashSuccessFragment
 */
public class TrashAccountActivity extends FragmentActivity {

    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_trash_activity);
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.trash_fragment_container, TrashAccountFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.trash_fragment_container);
        // A BaseFragment that returns true from onBackPressed keeps the activity open; anything
        // else closes it.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still holds this instance's manager, so one set by a
        // newer instance survives.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }
}
