// Stand-in for update_app's UpdateAppManager: small working replacement handing on to OkHttp.
package com.vector.update_app;

import android.app.Activity;
import android.net.Uri;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.Map;

public class UpdateAppManager {

    private HttpManager httpManager;
    private String updateUrl;
    private boolean post;
    private Map<String, String> params;
    private String targetPath;
    private UpdateAppBean updateApp;

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                updateApp = callback.parseJson(result);
                if (updateApp.isUpdate()) {
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("no new version");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, answer);
        } else {
            httpManager.asyncGet(updateUrl, params, answer);
        }
    }

    public void download() {
        download(null);
    }

    public void download(final DownloadService.DownloadCallback callback) {
        String url = updateApp.getApkFileUrl();
        httpManager.download(url, targetPath, Uri.parse(url).getLastPathSegment(), new HttpManager.FileCallback() {
            private boolean maxSet;

            @Override
            public void onBefore() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                if (callback != null) {
                    if (!maxSet && total > 0) {
                        maxSet = true;
                        callback.setMax(total);
                    }
                    callback.onProgress(progress, total);
                }
            }

            @Override
            public void onResponse(File file) {
                if (callback != null) {
                    callback.onFinish(file);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public static class Builder {

        private final UpdateAppManager manager = new UpdateAppManager();

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            manager.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            manager.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            manager.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            manager.params = params;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            manager.targetPath = targetPath;
            return this;
        }

        public UpdateAppManager build() {
            return manager;
        }
    }
}
