/*
 * Adapts the OkGo HTTP client to the update_app library's HttpManager interface. GET and POST both
 * forward the parameter map and pass either the string body or the exception message to the
 * library's callback. download saves the file under the given directory and name, reporting start,
 * progress, the finished File or an error.
 */
package cn.bralera.kehu.ui.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        OkGo.get(url).params(params).execute(answer(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        OkGo.post(url).params(params).execute(answer(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        OkGo.get(url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onStart() {
                callback.onBefore();
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction is the completed share from 0 to 1, and totalSize is the expected total
                // in bytes.
                callback.onProgress(progress.fraction, progress.totalSize);
            }

            @Override
            public void onSuccess(Response<File> response) {
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                callback.onError(response.getException().getMessage());
            }
        });
    }

    /**
     * Shared by asyncGet and asyncPost so both report results the same way.
     */
    private StringCallback answer(final Callback callBack) {
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callBack.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // Only the exception's message reaches the caller; the response itself is not
                // passed on.
                callBack.onError(response.getException().getMessage());
            }
        };
    }
}
