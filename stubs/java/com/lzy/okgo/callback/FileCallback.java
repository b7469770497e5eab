// Stand-in for OkGo's FileCallback: small working replacement handing on to OkHttp 3.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // A null destFileName throws a NullPointerException here, unlike OkGo, which takes the
        // name from the response or URL.
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                Progress progress = new Progress(current, total);
                // A progress update is posted after every buffer read, unlike OkGo, which
                // throttles its progress updates.
                OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
