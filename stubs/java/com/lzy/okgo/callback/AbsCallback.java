// Stand-in for OkGo's AbsCallback: small working replacement handing on to OkHttp 3.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

public abstract class AbsCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    public void onFinish() {
    }

    public abstract T convertResponse(okhttp3.Response response) throws IOException;
}
