// Stand-in for BigImageViewPager's ImagePreview (cc.shinichi.library, not served by any
// registry): the shared builder of the full-screen image viewer. start() opens
// cc.shinichi.library.view.ImagePreviewActivity (declared in the app manifest) with the images,
// the start index and the options it shows. Zoom, drag-to-close and download are not offered.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.view.ImagePreviewActivity;

public class ImagePreview {
    public enum LoadStrategy {
        Default
    }

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private int index;
    private List<String> imageList = new ArrayList<>();
    private boolean enableClickClose = true;
    private boolean showCloseButton = false;
    private int closeIconResId;
    private boolean showIndicator = true;
    private int indicatorShapeResId;
    private int errorPlaceHolder;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList;
        return this;
    }

    /**
     * The load strategy is ignored here, unlike the library, which uses it to choose between the
     * thumbnail and the original image.
     */
    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) {
        return this;
    }

    /**
     * The folder name is ignored because this stub offers no download, while the library saves
     * downloaded images under it.
     */
    public ImagePreview setFolderName(String folderName) {
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int duration) {
        return this;
    }

    /**
     * The flag is ignored here, while the library can show a toast when an image fails to load.
     */
    public ImagePreview setShowErrorToast(boolean showErrorToast) {
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enableClickClose) {
        this.enableClickClose = enableClickClose;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enableDragClose) {
        return this;
    }

    public ImagePreview setEnableUpDragClose(boolean enableUpDragClose) {
        return this;
    }

    public ImagePreview setEnableDragCloseIgnoreScale(boolean ignoreScale) {
        return this;
    }

    public ImagePreview setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    public ImagePreview setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
        return this;
    }

    /**
     * No download button is ever shown in this stub, whatever is passed, unlike the library.
     */
    public ImagePreview setShowDownButton(boolean showDownButton) {
        return this;
    }

    public ImagePreview setDownIconResId(int downIconResId) {
        return this;
    }

    public ImagePreview setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    public ImagePreview setIndicatorShapeResId(int indicatorShapeResId) {
        this.indicatorShapeResId = indicatorShapeResId;
        return this;
    }

    public ImagePreview setErrorPlaceHolder(int errorPlaceHolder) {
        this.errorPlaceHolder = errorPlaceHolder;
        return this;
    }

    public void start() {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, new ArrayList<>(imageList));
        intent.putExtra(ImagePreviewActivity.EXTRA_INDEX, index);
        intent.putExtra(ImagePreviewActivity.EXTRA_CLICK_CLOSE, enableClickClose);
        intent.putExtra(ImagePreviewActivity.EXTRA_CLOSE_ICON, showCloseButton ? closeIconResId : 0);
        intent.putExtra(ImagePreviewActivity.EXTRA_INDICATOR, showIndicator);
        intent.putExtra(ImagePreviewActivity.EXTRA_INDICATOR_SHAPE, indicatorShapeResId);
        intent.putExtra(ImagePreviewActivity.EXTRA_ERROR_PLACEHOLDER, errorPlaceHolder);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
