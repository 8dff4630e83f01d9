package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowPrefs_;
import com.bradavan.smartpillow.view.NetworkImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views, click handlers and preferences declared on MainActivity. Every
 * intent that opens the main screen names this class.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ runs, so init_ registers on it. The
        // base onCreate (receiver, window listener) runs before the layout is set and init() runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before the base onCreate, so myPrefs is usable from the first callback on.
        myPrefs = new SmartPillowPrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mShowText = ((TextView) hasViews.internalFindViewById(R.id.showText));
        mVUserName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        mAccountTv = ((TextView) hasViews.internalFindViewById(R.id.accountTv));
        user_Icon = ((NetworkImageView) hasViews.internalFindViewById(R.id.icon));
        addView = ((View) hasViews.internalFindViewById(R.id.add_iv));
        messageCount = ((TextView) hasViews.internalFindViewById(R.id.messageCount));
        mTopLayout = ((View) hasViews.internalFindViewById(R.id.top_layout));
        batteryIv = ((ImageView) hasViews.internalFindViewById(R.id.batteryIv));
        View view_quit_layout = hasViews.internalFindViewById(R.id.quit_layout);
        if (view_quit_layout!= null) {
            view_quit_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.toProduceActivity();
                }

            });
        }
        // add_iv is both the bound addView field and the add-alarm button.
        View view_add_iv = hasViews.internalFindViewById(R.id.add_iv);
        if (view_add_iv!= null) {
            view_add_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.addAlarm();
                }

            });
        }
        // init runs last because it uses the fields bound above.
        init();
    }

}
