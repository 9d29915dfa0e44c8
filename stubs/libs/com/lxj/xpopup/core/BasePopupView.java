// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the popup base class.
// The popup view is itself a full-screen overlay added to the Activity's window decor view;
// getImplLayoutId() is inflated into it in the constructor, onCreate() runs on the first show().
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private final int contentGravity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean created = false;
    private boolean showing = false;
    private boolean downOutside = false;

    public BasePopupView(Context context) {
        this(context, Gravity.CENTER);
    }

    BasePopupView(Context context, int contentGravity) {
        super(context);
        this.contentGravity = contentGravity;
        setFocusableInTouchMode(true);
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            addView(LayoutInflater.from(context).inflate(layoutId, this, false));
        }
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    /**
     * The popup is added at once and drawn fully shown, with no show animation, unlike XPopup,
     * which animates the content and the shadow in.
     */
    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::attach);
        } else {
            attach();
        }
        return this;
    }

    /**
     * The view is removed and onDismiss runs at once, with no dismiss animation, unlike XPopup,
     * which runs onDismiss only after its dismiss animation ends.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::detach);
        } else {
            detach();
        }
    }

    private void attach() {
        Activity activity = findActivity(getContext());
        if (activity == null || getParent() != null) return;
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        if (!created) {
            created = true;
            onCreate();
        }
        requestFocus();
        if (popupInfo.autoOpenSoftInput) {
            final EditText edit = findEditText(this);
            if (edit != null) {
                edit.requestFocus();
                edit.post(() -> {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                });
            }
        }
    }

    private void detach() {
        if (getParent() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        ((ViewGroup) getParent()).removeView(this);
        showing = false;
        onDismiss();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = contentGravity;
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        if (popupInfo.maxWidth > 0 && MeasureSpec.getSize(widthSpec) > popupInfo.maxWidth) {
            widthSpec = MeasureSpec.makeMeasureSpec(popupInfo.maxWidth, MeasureSpec.getMode(widthSpec));
        }
        if (popupInfo.maxHeight > 0 && MeasureSpec.getSize(heightSpec) > popupInfo.maxHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(popupInfo.maxHeight, MeasureSpec.getMode(heightSpec));
        }
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        boolean outside = content == null
                || event.getX() < content.getLeft() || event.getX() > content.getRight()
                || event.getY() < content.getTop() || event.getY() > content.getBottom();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downOutside = outside;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (downOutside && outside && popupInfo.dismissOnTouchOutside) dismiss();
        }
        return true;
    }
}
