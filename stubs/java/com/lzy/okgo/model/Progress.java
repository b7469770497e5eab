// Stand-in for OkGo's Progress: small working replacement handing on to OkHttp 3.
package com.lzy.okgo.model;

public class Progress {

    public float fraction;
    public long currentSize;
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
