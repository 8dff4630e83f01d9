/*
 * onCreate registers this activity with its own notifier and then sets activity_device_scan. That
 * call fires onViewChanged, which looks up five views, attaches click listeners to two of them and
 * finally calls initView(). Any later setContentView call repeats the whole binding, so fields and
 * listeners are bound again to the new views.
 */
package com.zbar.lib;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets activity_device_scan, binds its fields and routes both clickable views to
 * onClick(View).
 */
public final class DeviceScanActivity_
    extends DeviceScanActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ registers it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // After the previous notifier is restored, this activity is still notified, because each
        // setContentView override calls onViewChangedNotifier_ directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, and this call is what binds the fields and
        // runs initView.
        setContentView(R.layout.activity_device_scan);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // A missing id leaves the field null. A view of another type under the id throws
        // ClassCastException at the cast.
        leftClick = ((ImageView) hasViews.internalFindViewById(R.id.back_iv));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        connectingImg = ((ImageView) hasViews.internalFindViewById(R.id.connecting_img));
        deviceRecycer = ((RecyclerView) hasViews.internalFindViewById(R.id.device_recycler));
        imgQRCode = ((ImageView) hasViews.internalFindViewById(R.id.img_qrcode));
        // The view is looked up again as a plain View, and the null check below means a layout
        // without it just gets no listener.
        View view_back_iv = hasViews.internalFindViewById(R.id.back_iv);
        // Both views call the same onClick(View), which switches on the clicked view's id.
        if (view_back_iv!= null) {
            view_back_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Qualifying with DeviceScanActivity_.this calls the activity's onClick, not
                    // the listener's own method of the same name.
                    DeviceScanActivity_.this.onClick(view);
                }

            });
        }
        // The QR image is wired the same way and also null-checked.
        View view_img_qrcode = hasViews.internalFindViewById(R.id.img_qrcode);
        if (view_img_qrcode!= null) {
            view_img_qrcode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceScanActivity_.this.onClick(view);
                }

            });
        }
        // initView runs last because it sets up the recycler bound above.
        initView();
    }

}
