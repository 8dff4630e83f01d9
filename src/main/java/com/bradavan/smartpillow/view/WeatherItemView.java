package com.bradavan.smartpillow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One weather figure (icon, caption, value) from the weather_view layout. AndroidAnnotations binds
 * these fields; they stay null until WeatherItemView_ inflates the layout, so the setter below only
 * works on instances built through WeatherItemView_.
 */
@EViewGroup(R.layout.weather_view)
public class WeatherItemView extends LinearLayout {
    @ViewById
    protected ImageView icon;
    @ViewById
    protected TextView value;
    @ViewById
    protected TextView type;


    public WeatherItemView(Context context) {
        super(context);
    }


    public WeatherItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public WeatherItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置值
     * @param imgRes icon drawable
     * @param titleRes caption string resource
     * @param value text shown as the value
     */
    public void setImageTextValue(int imgRes, int titleRes, String value) {
        icon.setImageResource(imgRes);
        type.setText(titleRes);
        this.value.setText(value);
    }

}
