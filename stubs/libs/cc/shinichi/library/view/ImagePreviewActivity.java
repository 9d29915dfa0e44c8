// Stand-in for BigImageViewPager's viewer (cc.shinichi.library, not served by any registry): a
// full-screen Activity built in code, a ViewPager of ImageViews loaded with Glide starting at the
// given index, with a "2/5" indicator and an optional close button. A tap on an image closes it
// when click-close is on.
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends Activity {
    public static final String EXTRA_IMAGES = "cc.shinichi.library.images";
    public static final String EXTRA_INDEX = "cc.shinichi.library.index";
    public static final String EXTRA_CLICK_CLOSE = "cc.shinichi.library.clickClose";
    public static final String EXTRA_CLOSE_ICON = "cc.shinichi.library.closeIcon";
    public static final String EXTRA_INDICATOR = "cc.shinichi.library.indicator";
    public static final String EXTRA_INDICATOR_SHAPE = "cc.shinichi.library.indicatorShape";
    public static final String EXTRA_ERROR_PLACEHOLDER = "cc.shinichi.library.errorPlaceHolder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        List<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        final List<String> urls = images != null ? images : new ArrayList<>();
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        final boolean clickClose = getIntent().getBooleanExtra(EXTRA_CLICK_CLOSE, true);
        int closeIcon = getIntent().getIntExtra(EXTRA_CLOSE_ICON, 0);
        boolean showIndicator = getIntent().getBooleanExtra(EXTRA_INDICATOR, true);
        int indicatorShape = getIntent().getIntExtra(EXTRA_INDICATOR_SHAPE, 0);
        final int errorPlaceHolder = getIntent().getIntExtra(EXTRA_ERROR_PLACEHOLDER, 0);
        float dp = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewActivity.this);
                // A plain ImageView scaled with FIT_CENTER stands in for the library's zoomable
                // view, so pinch and double-tap zoom do nothing here.
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only a tap closes the viewer in this stub, and a drag never does, whatever
                // drag-close setting the builder was given.
                if (clickClose) image.setOnClickListener(v -> finish());
                container.addView(image, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // A failed load only swaps in the placeholder, and no error toast is shown, unlike
                // what the library can do.
                if (errorPlaceHolder != 0) {
                    Glide.with(ImagePreviewActivity.this).load(urls.get(position)).error(errorPlaceHolder).into(image);
                } else {
                    Glide.with(ImagePreviewActivity.this).load(urls.get(position)).into(image);
                }
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        if (showIndicator && urls.size() > 1) {
            final TextView indicator = new TextView(this);
            indicator.setTextColor(Color.WHITE);
            indicator.setTextSize(14);
            indicator.setGravity(Gravity.CENTER);
            indicator.setPadding((int) (12 * dp), (int) (4 * dp), (int) (12 * dp), (int) (4 * dp));
            if (indicatorShape != 0) indicator.setBackgroundResource(indicatorShape);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (32 * dp);
            root.addView(indicator, lp);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.setText((position + 1) + "/" + urls.size());
                }
            });
            indicator.setText((Math.max(0, Math.min(index, urls.size() - 1)) + 1) + "/" + urls.size());
        }

        if (closeIcon != 0) {
            ImageView close = new ImageView(this);
            close.setImageResource(closeIcon);
            close.setOnClickListener(v -> finish());
            int size = (int) (40 * dp);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            lp.topMargin = lp.rightMargin = (int) (16 * dp);
            root.addView(close, lp);
        }

        setContentView(root);
        pager.setCurrentItem(index, false);
    }
}
