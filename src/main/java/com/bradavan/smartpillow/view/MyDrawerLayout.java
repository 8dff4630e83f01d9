/*
 * Drawer layout that handles the system window insets itself from KitKat on. It records the real
 * insets and tells the base layout there are none, so children get no inset padding. The top
 * inset, capped at the status bar height, is then passed to FitSystemWindowsHelper to size the
 * title bar spacer. Below KitKat the insets go to the base layout unchanged.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import com.bradavan.smartpillow.utils.SystemBarUtils;
import com.bradavan.smartpillow.widget.FitSystemWindowsHelper;

/**
 * 带有一个侧滑菜单的自定义布局(DrawerLayout)
 */
public class MyDrawerLayout extends DrawerLayout {

    private Rect windowInsets = new Rect();

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copied before the base call, so the true top inset is still known after the zeroed rect
        // is passed below.
        windowInsets.set(insets);
        System.out.println("Test: Drag fitSystemWindows" + windowInsets.toString());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 不支持
            super.fitSystemWindows(insets);
        } else {
            // An empty rect keeps the drawer from padding its content for the status bar. The
            // recorded insets size the spacer instead.
            super.fitSystemWindows(new Rect(0, 0, 0, 0));

            updateTitleBarEmptyView();
        }
        return false;
    }

    private void updateTitleBarEmptyView() {
        // 考虑导航栏高度的差异性
        int insetHight = windowInsets.top;
        int statusBarHeight = SystemBarUtils.getStatusBarHeight(getContext());
        // The spacer is the top inset, never taller than the status bar. For example, a 48 px top
        // inset with a 24 px status bar gives 24.
        int emptyViewHight = Math.min(insetHight, statusBarHeight);

        FitSystemWindowsHelper.getInstance().onUpdateTitleBarEmptyView(emptyViewHight);
    }

}
