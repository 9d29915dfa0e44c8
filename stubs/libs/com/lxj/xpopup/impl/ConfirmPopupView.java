// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the confirm popup of
// XPopup.Builder.asConfirm, built in code: title, content, cancel and confirm buttons.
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

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    public final TextView tv_title;
    public final TextView tv_content;
    public final TextView tv_cancel;
    public final TextView tv_confirm;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content,
                            CharSequence cancelText, int cancelColor,
                            CharSequence confirmText, int confirmColor,
                            final OnConfirmListener confirmListener, final OnCancelListener cancelListener,
                            boolean isHideCancel) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * dp);
        box.setBackground(bg);

        tv_title = new TextView(context);
        tv_title.setText(title);
        tv_title.setTextSize(18);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextColor(Color.parseColor("#222222"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding((int) (20 * dp), (int) (18 * dp), (int) (20 * dp), 0);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        box.addView(tv_title);

        tv_content = new TextView(context);
        tv_content.setText(content);
        tv_content.setTextSize(15);
        tv_content.setTextColor(Color.parseColor("#666666"));
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setPadding((int) (20 * dp), (int) (18 * dp), (int) (20 * dp), (int) (18 * dp));
        box.addView(tv_content);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        box.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        tv_cancel = button(context, cancelText, cancelColor != 0 ? cancelColor : Color.parseColor("#666666"));
        tv_confirm = button(context, confirmText, confirmColor != 0 ? confirmColor : Color.parseColor("#121212"));
        View split = new View(context);
        split.setBackgroundColor(Color.parseColor("#E5E5E5"));
        row.addView(tv_cancel, new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        row.addView(split, new LinearLayout.LayoutParams(Math.max(1, (int) dp), LinearLayout.LayoutParams.MATCH_PARENT));
        row.addView(tv_confirm, new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        if (isHideCancel) {
            tv_cancel.setVisibility(View.GONE);
            split.setVisibility(View.GONE);
        }
        box.addView(row);

        tv_cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        });
        tv_confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            dismiss();
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = (int) (40 * dp);
        addView(box, lp);
    }

    private static TextView button(Context context, CharSequence text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
