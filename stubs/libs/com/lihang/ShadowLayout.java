// Stand-in for com.lihang.ShadowLayout (lihangleo2/ShadowLayout, not served by any registry):
// a FrameLayout whose background is a rounded shape in one colour or a left-to-right gradient,
// with a platform shadow (elevation). A plain colour given as android:background becomes its
// colour. No custom attrs.
package com.lihang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final GradientDrawable body = new GradientDrawable();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = getResources().getDisplayMetrics().density;
        body.setCornerRadius(4 * dp);
        body.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        Drawable given = getBackground();
        if (given == null || given instanceof ColorDrawable) {
            body.setColor(given == null ? Color.TRANSPARENT : ((ColorDrawable) given).getColor());
            setBackground(body);
        }
        setElevation(2 * dp);
    }

    public void setLayoutBackground(int color) {
        body.setColor(color);
        setBackground(body);
    }

    public void setStartColor(int startColor, int endColor) {
        body.setColors(new int[]{startColor, endColor});
        setBackground(body);
    }
}
