// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): the download callbacks,
// all on the main thread. onCompleted returns true to have the downloaded APK installed.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    void onProgress(float progress, long total);

    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
