// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry): a bottom
// popup with cancel / title / confirm and three linked list columns (for example province, city,
// county). Tapping an item selects it and refills the columns to its right; confirm reports the
// three selected indexes to OnOptionsSelectListener. Items show getPickerViewText() when they
// implement IPickerViewData, else toString().
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int textColorCenter;
    private final int dividerColor;
    private final int contentTextSize;
    private final int[] selected;
    private final BottomPopupView popup;
    private final ListView[] columns = new ListView[3];
    private final List<Column> adapters = new ArrayList<>();
    private List<T> items1 = Collections.emptyList();
    private List<? extends List<T>> items2;
    private List<? extends List<? extends List<T>>> items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int subCalSize, int titleSize,
                             int titleColor, int submitColor, int cancelColor, String titleText,
                             int dividerColor, int textColorCenter, int contentTextSize, int[] selectOptions) {
        this.context = context;
        this.listener = listener;
        this.textColorCenter = textColorCenter;
        this.dividerColor = dividerColor;
        this.contentTextSize = contentTextSize;
        this.selected = selectOptions.clone();
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancel = text("取消", subCalSize, cancelColor);
        TextView title = text(titleText, titleSize, titleColor);
        TextView submit = text("确定", subCalSize, submitColor);
        int pad = (int) (16 * dp);
        cancel.setPadding(pad, 0, pad, 0);
        submit.setPadding(pad, 0, pad, 0);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * dp)));
        bar.addView(title, new LinearLayout.LayoutParams(0, (int) (44 * dp), 1));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * dp)));
        box.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            adapters.add(new Column(i));
            columns[i] = new ListView(context);
            columns[i].setAdapter(adapters.get(i));
            columns[i].setDivider(new ColorDrawable(Color.TRANSPARENT));
            columns[i].setOnItemClickListener((parent, view, position, id) -> select(column, position));
            row.addView(columns[i], new LinearLayout.LayoutParams(0, (int) (220 * dp), 1));
        }
        box.addView(row);

        popup = new BottomPopupView(context);
        popup.addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(v -> popup.dismiss());
        submit.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
            popup.dismiss();
        });
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                          List<? extends List<? extends List<T>>> options3Items) {
        items1 = options1Items != null ? options1Items : Collections.<T>emptyList();
        items2 = options2Items;
        items3 = options3Items;
        columns[1].setVisibility(items2 != null ? View.VISIBLE : View.GONE);
        columns[2].setVisibility(items3 != null ? View.VISIBLE : View.GONE);
        fill(0, selected[0]);
    }

    public void show() {
        popup.show();
    }

    /** Selects position in column and refills the columns to its right, each at its first item. */
    private void select(int column, int position) {
        for (int i = column + 1; i < 3; i++) selected[i] = 0;
        fill(column, position);
    }

    /** Shows column's items with position selected, then refills the next column keeping its selection. */
    private void fill(int column, int position) {
        List<?> items = itemsOf(column);
        int pos = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        selected[column] = pos;
        adapters.get(column).setItems(items);
        adapters.get(column).notifyDataSetChanged();
        columns[column].setSelection(Math.max(0, pos - 2));
        if (column < 2) fill(column + 1, selected[column + 1]);
    }

    private List<?> itemsOf(int column) {
        List<?> items = null;
        if (column == 0) {
            items = items1;
        } else if (column == 1 && items2 != null && selected[0] < items2.size()) {
            items = items2.get(selected[0]);
        } else if (column == 2 && items3 != null && selected[0] < items3.size()) {
            List<? extends List<T>> cities = items3.get(selected[0]);
            if (cities != null && selected[1] < cities.size()) items = cities.get(selected[1]);
        }
        return items != null ? items : new ArrayList<>();
    }

    private TextView text(CharSequence value, int sizeSp, int color) {
        TextView tv = new TextView(context);
        tv.setText(value);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private class Column extends BaseAdapter {
        private final int column;
        private List<?> items = new ArrayList<>();

        Column(int column) {
            this.column = column;
        }

        void setItems(List<?> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : text("", contentTextSize, 0);
            Object item = items.get(position);
            tv.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            float dp = context.getResources().getDisplayMetrics().density;
            tv.setMinHeight((int) (40 * dp));
            tv.setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
            boolean isSelected = position == selected[column];
            tv.setTextColor(isSelected ? textColorCenter : Color.parseColor("#A8A8A8"));
            // dividerColor draws no divider lines here, unlike the library's wheels. It only tints
            // the selected row, keeping its RGB and setting alpha 0x22, so the default 0xFFD5D5D5
            // gives 0x22D5D5D5.
            tv.setBackgroundColor(isSelected ? (dividerColor & 0x00FFFFFF) | 0x22000000 : Color.TRANSPARENT);
            return tv;
        }
    }
}
