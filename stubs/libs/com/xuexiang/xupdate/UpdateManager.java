// Stand-in for XUpdate (com.xuexiang.xupdate, not served by any registry): downloads a file with
// OkHttp on OkHttp's own thread into the APK cache folder, reporting start, progress (fraction
// 0..1 of the total bytes), the finished file or the error on the main thread.
package com.xuexiang.xupdate;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Context context;
    private final String apkCacheDir;
    private final Handler main = new Handler(Looper.getMainLooper());

    UpdateManager(Context context, String apkCacheDir) {
        this.context = context;
        this.apkCacheDir = apkCacheDir;
    }

    public void download(String url, final OnFileDownloadListener listener) {
        listener.onStart();
        String name = Uri.parse(url).getLastPathSegment();
        File dir = apkCacheDir != null ? new File(apkCacheDir) : context.getExternalCacheDir();
        final File file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onError(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long total = body.contentLength();
                    file.getParentFile().mkdirs();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    final float fraction = done / (float) total;
                                    main.post(() -> listener.onProgress(fraction, total));
                                }
                            }
                        }
                    }
                    main.post(() -> {
                        if (listener.onCompleted(file)) _XUpdate.startInstallApk(context, file);
                    });
                } catch (IOException e) {
                    main.post(() -> listener.onError(e));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String apkCacheDir;

        Builder(Context context) {
            this.context = context;
        }

        public Builder apkCacheDir(String apkCacheDir) {
            this.apkCacheDir = apkCacheDir;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(context, apkCacheDir);
        }
    }
}
