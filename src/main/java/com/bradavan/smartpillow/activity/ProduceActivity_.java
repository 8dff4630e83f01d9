/*
 * Sets up the profile screen on ProduceActivity. init_ registers the activity with its notifier
 * and, before the base onCreate runs, creates the preferences wrapper and loads the changephoto
 * drawable. After the base onCreate, the activity_produce layout is set. The notification that
 * follows runs onViewChanged, which binds seven fields, attaches seven click handlers that forward
 * to base methods, and ends with init(). Any later setContentView call repeats the binding.
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowPrefs_;
import com.bradavan.smartpillow.view.NetworkImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views, clicks, preferences and the photobg drawable declared on
 * ProduceActivity.
 */
public final class ProduceActivity_
    extends ProduceActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Exists from construction, so onCreate can make it current before init_ registers on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this activity's notifier current, so its listener lands on that notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_produce);
    }

    /**
     * myPrefs and photobg are assigned before super.onCreate, so both are already set when the
     * base onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The activity is attached to its context before onCreate, so both load here.
        myPrefs = new SmartPillowPrefs_(this);
        // ContextCompat uses the themed lookup where the platform offers it; a missing resource
        // throws instead of returning null.
        photobg = ContextCompat.getDrawable(this, R.drawable.changephoto);
    }

    /**
     * Notifies after the base call, so the lookups in onViewChanged see the layout that was just
     * set.
     */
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

    /**
     * Typed findViewById; returns null for ids missing from the current layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Of the seven bound fields only iconIV needs a custom type, so produceicon must be a
        // NetworkImageView in the layout or the cast throws.
        titleTv = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        parent_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.parent_layout));
        iconIV = ((NetworkImageView) hasViews.internalFindViewById(R.id.produceicon));
        sexTV = ((TextView) hasViews.internalFindViewById(R.id.sex_tv));
        // mNickName is a TextView that shows the name; the separate nick row is what takes the
        // tap.
        mNickName = ((TextView) hasViews.internalFindViewById(R.id.nick_tv));
        mBirthTv = ((TextView) hasViews.internalFindViewById(R.id.birth_tv));
        mWeightTv = ((TextView) hasViews.internalFindViewById(R.id.weight_tv));
        View view_backbtn = hasViews.internalFindViewById(R.id.backbtn);
        if (view_backbtn!= null) {
            view_backbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The id here is backbtn, and its tap calls back().
                    ProduceActivity_.this.back();
                }

            });
        }
        View view_nick = hasViews.internalFindViewById(R.id.nick);
        if (view_nick!= null) {
            view_nick.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Tapping the nick row calls tonickActivity().
                    ProduceActivity_.this.tonickActivity();
                }

            });
        }
        // The icon id opens the photo menu; the bound image itself is produceicon.
        View view_icon = hasViews.internalFindViewById(R.id.icon);
        if (view_icon!= null) {
            view_icon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProduceActivity_.this.changePhoto();
                }

            });
        }
        View view_sex = hasViews.internalFindViewById(R.id.sex);
        if (view_sex!= null) {
            view_sex.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The sex, birth and weight rows each forward to their own base method.
                    ProduceActivity_.this.sex();
                }

            });
        }
        View view_birth = hasViews.internalFindViewById(R.id.birth);
        if (view_birth!= null) {
            view_birth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProduceActivity_.this.birthday();
                }

            });
        }
        View view_weight = hasViews.internalFindViewById(R.id.weight);
        if (view_weight!= null) {
            view_weight.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProduceActivity_.this.weight();
                }

            });
        }
        View view_changepwd = hasViews.internalFindViewById(R.id.changepwd);
        if (view_changepwd!= null) {
            view_changepwd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The changepwd row forwards to changePwd().
                    ProduceActivity_.this.changePwd();
                }

            });
        }
        // init runs last because it fills the fields bound above.
        init();
    }

}
