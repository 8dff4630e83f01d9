package com.bradavan.smartpillow.utils;

import android.content.Context;
import android.util.TypedValue;

public class TypedValueUtils {

    /** dp to px for the context's display density. */
    public static int dipToPixel(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
