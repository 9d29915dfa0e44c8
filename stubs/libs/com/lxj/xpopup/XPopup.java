// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the builder that sets a
// popup's options and makes the confirm and bottom list popups.
package com.lxj.xpopup;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDestroyOnDismiss(boolean value) {
            popupInfo.isDestroyOnDismiss = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            popupInfo.dismissOnTouchOutside = value;
            return this;
        }

        public Builder dismissOnBackPressed(boolean value) {
            popupInfo.dismissOnBackPressed = value;
            return this;
        }

        public Builder autoOpenSoftInput(boolean value) {
            popupInfo.autoOpenSoftInput = value;
            return this;
        }

        public Builder moveUpToKeyboard(boolean value) {
            popupInfo.moveUpToKeyboard = value;
            return this;
        }

        public Builder autoFocusEditText(boolean value) {
            popupInfo.autoFocusEditText = value;
            return this;
        }

        public Builder enableDrag(boolean value) {
            popupInfo.enableDrag = value;
            return this;
        }

        public Builder hasShadowBg(boolean value) {
            popupInfo.hasShadowBg = value;
            return this;
        }

        public Builder maxWidth(int value) {
            popupInfo.maxWidth = value;
            return this;
        }

        public Builder maxHeight(int value) {
            popupInfo.maxHeight = value;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          CharSequence cancelText, CharSequence confirmText,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                          boolean isHideCancel) {
            ConfirmPopupView popupView = new ConfirmPopupView(context, title, content, cancelText, 0,
                    confirmText, 0, confirmListener, cancelListener, isHideCancel);
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        /** Not in upstream XPopup: the callers add button colours, given as R.color ids. */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          CharSequence cancelText, int cancelColorRes,
                                          CharSequence confirmText, int confirmColorRes,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                          boolean isHideCancel) {
            ConfirmPopupView popupView = new ConfirmPopupView(context, title, content,
                    cancelText, ContextCompat.getColor(context, cancelColorRes),
                    confirmText, ContextCompat.getColor(context, confirmColorRes),
                    confirmListener, cancelListener, isHideCancel);
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        public BottomListPopupView asBottomList(CharSequence title, String[] data, OnSelectListener selectListener) {
            BottomListPopupView popupView = new BottomListPopupView(context, title, data, selectListener);
            popupView.popupInfo = popupInfo;
            return popupView;
        }
    }
}
