/*
 * Row view that shows an icon, a title and a value text from the sleep_time layout. Its three view
 * fields are filled in by the generated subclass once the layout is inflated, so the setters below
 * need an instance that has been built or inflated first.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sleep_time)
public class DetailItem extends LinearLayout {
    /**
     * Injected by ID after inflation. These fields stay null in a plain DetailItem that never went
     * through the generated subclass.
     */
    @ViewById
    protected ImageView sleep_icon;
    @ViewById
    protected TextView sleepTv;
    @ViewById
    protected TextView timeTv;


    public DetailItem(Context context) {
        super(context);
    }


    public DetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public DetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * 设置值
     * @param imgId
     * @param titleId
     * @param value
     */
    public void setImageTextValue(int imgId, int titleId, String value) {
        sleep_icon.setImageResource(imgId);
        sleepTv.setText(titleId);
        timeTv.setText(value);
    }


    public void setValue(String value) {
        timeTv.setText(value);
    }

    /**
     * TextView reads an int as a string resource ID, not as a number to display. To show a count
     * such as 7, pass String.valueOf(7) to the String overload.
     */
    public void setValue(int value) {
        timeTv.setText(value);
    }


}
