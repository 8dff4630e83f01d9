package com.bradavan.smartpillow.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

/**
 * Switches the fragments of one container by tag. Every tab's fragment is added (hidden) when the
 * tab is added, so getFragmentByTag finds it whether it is shown or not; onTabChanged shows one
 * and hides the one shown before.
 */
public class TabManager {
    private final FragmentActivity mActivity;
    private final int mContainerId;
    private final HashMap<String, Fragment> mTabs = new HashMap<>();
    private Fragment mCurrentFragment;

    public TabManager(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    /**
     * Adds the tab's fragment to the container, hidden. A fragment the FragmentManager restored
     * under the same tag is reused instead of adding a second one.
     */
    public void addTab(String tag, Class<?> clss, Bundle args) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(mActivity, clss.getName(), args);
            ft.add(mContainerId, fragment, tag);
        }
        ft.hide(fragment);
        ft.commit();
        mTabs.put(tag, fragment);
    }

    /**
     * Shows the fragment of the given tab and hides the one shown before.
     */
    public void onTabChanged(String tag) {
        Fragment fragment = mTabs.get(tag);
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            ft.hide(mCurrentFragment);
        }
        ft.show(fragment);
        ft.commit();
        mCurrentFragment = fragment;
    }

    public Fragment getFragmentByTag(String tag) {
        return mTabs.get(tag);
    }
}
