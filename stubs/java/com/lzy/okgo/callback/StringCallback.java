// Stand-in for OkGo's StringCallback: small working replacement handing on to OkHttp 3.
package com.lzy.okgo.callback;

import java.io.IOException;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws IOException {
        return response.body().string();
    }
}
