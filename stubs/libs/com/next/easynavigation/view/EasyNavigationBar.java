// Stand-in for EasyNavigation's EasyNavigationBar (com.next.easynavigation, not served by any
// registry): a vertical LinearLayout with a fragment container above a line and a bottom tab row
// (icon and title per tab). It shows the given fragments through the given FragmentManager
// (each added once, then shown / hidden). A tap on a tab asks OnTabClickListener first;
// onTabSelectEvent returning true blocks the switch. selectTab switches without asking.
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {
    public interface OnTabClickListener {
        boolean onTabSelectEvent(View view, int position);

        boolean onTabReSelectEvent(View view, int position);
    }

    public interface OnTabLoadListener {
        void onTabLoadCompleteEvent();
    }

    public interface OnCenterTabSelectListener {
        boolean onCenterTabSelectEvent(View view);
    }

    private final FrameLayout content;
    private final View line;
    private final LinearLayout tabRow;
    private final List<LinearLayout> tabs = new ArrayList<>();

    private String[] titleItems = new String[0];
    private int[] normalIconItems = new int[0];
    private int[] selectIconItems = new int[0];
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int iconSize;
    private int tabTextSize;
    private int tabTextTop;
    private int normalTextColor;
    private int selectTextColor;
    private ImageView.ScaleType scaleType;
    private int navigationBackground;
    private boolean smoothScroll;
    private int navigationHeight;
    private int lineColor;
    private int textSizeType;
    private OnTabLoadListener onTabLoadListener;
    private OnTabClickListener onTabClickListener;
    private int current = -1;

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        content.setId(View.generateViewId());
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        line = new View(context);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        defaultSetting();
    }

    public EasyNavigationBar defaultSetting() {
        iconSize = 20;
        tabTextSize = 12;
        tabTextTop = 2;
        normalTextColor = Color.parseColor("#666666");
        selectTextColor = Color.parseColor("#333333");
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        navigationBackground = Color.WHITE;
        smoothScroll = false;
        navigationHeight = 60;
        lineColor = Color.parseColor("#F7F7F7");
        textSizeType = 1;
        return this;
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /** Icon width and height in dp. */
    public EasyNavigationBar iconSize(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    /** Title size, in sp or dp as textSizeType says. */
    public EasyNavigationBar tabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
        return this;
    }

    /** Space between icon and title in dp. */
    public EasyNavigationBar tabTextTop(int tabTextTop) {
        this.tabTextTop = tabTextTop;
        return this;
    }

    public EasyNavigationBar normalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        return this;
    }

    public EasyNavigationBar selectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        return this;
    }

    public EasyNavigationBar scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public EasyNavigationBar navigationBackground(int navigationBackground) {
        this.navigationBackground = navigationBackground;
        return this;
    }

    /** Kept for the call: there is no ViewPager to animate. */
    public EasyNavigationBar smoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
        return this;
    }

    /** Kept for the call: there is no ViewPager to swipe. */
    public EasyNavigationBar canScroll(boolean canScroll) {
        return this;
    }

    /** Tab row height in dp. */
    public EasyNavigationBar navigationHeight(int navigationHeight) {
        this.navigationHeight = navigationHeight;
        return this;
    }

    public EasyNavigationBar lineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    /** Kept for the call: the content always ends above the tab row. */
    public EasyNavigationBar hasPadding(boolean hasPadding) {
        return this;
    }

    /** 1: tabTextSize is in sp, 2: in dp. */
    public EasyNavigationBar textSizeType(int textSizeType) {
        this.textSizeType = textSizeType;
        return this;
    }

    public EasyNavigationBar setOnTabLoadListener(OnTabLoadListener listener) {
        onTabLoadListener = listener;
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
        return this;
    }

    /** Kept for the call: this bar has no centre tab. */
    public EasyNavigationBar setOnCenterTabClickListener(OnCenterTabSelectListener listener) {
        return this;
    }

    public EasyNavigationBar build() {
        float dp = getResources().getDisplayMetrics().density;
        line.setBackgroundColor(lineColor);
        tabRow.setBackgroundColor(navigationBackground);
        tabRow.getLayoutParams().height = (int) (navigationHeight * dp);
        tabRow.removeAllViews();
        tabs.clear();
        for (int i = 0; i < titleItems.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(scaleType);
            tab.addView(icon, new LayoutParams((int) (iconSize * dp), (int) (iconSize * dp)));
            TextView title = new TextView(getContext());
            title.setText(titleItems[i]);
            title.setTextSize(textSizeType == 2 ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            title.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) (tabTextTop * dp);
            tab.addView(title, lp);
            tab.setOnClickListener(v -> onTabClick(v, position));
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        current = -1;
        if (!tabs.isEmpty()) selectTab(0, false);
        if (onTabLoadListener != null) onTabLoadListener.onTabLoadCompleteEvent();
        return this;
    }

    private void onTabClick(View view, int position) {
        if (position == current) {
            if (onTabClickListener != null) onTabClickListener.onTabReSelectEvent(view, position);
            return;
        }
        if (onTabClickListener != null && onTabClickListener.onTabSelectEvent(view, position)) return;
        selectTab(position, smoothScroll);
    }

    /**
     * The smoothScroll argument does nothing here, whereas the library's bar passes it to its
     * ViewPager. This stub has no ViewPager, so a switch works differently: in one transaction it
     * hides every other added fragment, and it shows the chosen fragment or adds it on first use.
     */
    public void selectTab(int position, boolean smoothScroll) {
        if (position < 0 || position >= tabs.size()) return;
        current = position;
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == position;
            ImageView icon = (ImageView) tabs.get(i).getChildAt(0);
            TextView title = (TextView) tabs.get(i).getChildAt(1);
            int[] icons = selected ? selectIconItems : normalIconItems;
            if (i < icons.length) icon.setImageResource(icons[i]);
            title.setTextColor(selected ? selectTextColor : normalTextColor);
        }
        if (fragmentManager == null || position >= fragmentList.size()) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (i == position) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(content.getId(), fragment);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
