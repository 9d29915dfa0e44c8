// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the list popup of
// XPopup.Builder.asBottomList, built in code: optional title, one row per item, a cancel row.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    public BottomListPopupView(Context context, CharSequence title, final String[] data,
                               final OnSelectListener selectListener) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        float r = 10 * dp;
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        box.setBackground(bg);

        if (!TextUtils.isEmpty(title)) {
            TextView tv = row(context, title, dp);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(tv);
            box.addView(line(context, dp));
        }
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView tv = row(context, data[i], dp);
            tv.setOnClickListener(v -> {
                if (selectListener != null) selectListener.onSelect(position, data[position]);
                dismiss();
            });
            box.addView(tv);
            box.addView(line(context, dp));
        }
        View gap = new View(context);
        gap.setBackgroundColor(Color.parseColor("#F5F5F5"));
        box.addView(gap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (8 * dp)));
        TextView cancel = row(context, "取消", dp);
        cancel.setOnClickListener(v -> dismiss());
        box.addView(cancel);

        addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private static TextView row(Context context, CharSequence text, float dp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * dp)));
        return tv;
    }

    private static View line(Context context, float dp) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
        return line;
    }
}
