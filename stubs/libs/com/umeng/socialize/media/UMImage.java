// Stand-in for the Umeng SDK (com.umeng, not served by any registry): a shared image, from a
// bitmap or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final Bitmap bitmap;
    private final String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }

    public String asUrl() {
        return url;
    }
}
