// Stand-in for update_app's DownloadService: small working replacement handing on to OkHttp.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {

    public interface DownloadCallback {
        void onStart();
        void onProgress(float progress, long totalSize);
        void setMax(long totalSize);
        boolean onFinish(File file);
        void onError(String msg);
    }
}
