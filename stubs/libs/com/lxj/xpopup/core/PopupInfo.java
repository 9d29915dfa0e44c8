// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the options XPopup.Builder
// hands to a popup.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean isDestroyOnDismiss = false;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean autoOpenSoftInput = false;
    public boolean moveUpToKeyboard = true;
    public boolean autoFocusEditText = true;
    public boolean enableDrag = true;
    public boolean hasShadowBg = true;
    public int maxWidth = 0;
    public int maxHeight = 0;
}
