// Stand-in for OkGo's Progress (com.lzy.okgo, not on Maven Central): how far a download has got.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    public String url;
    public String filePath;
    public String fileName;
    /** bytes written so far */
    public long currentSize;
    /** content length, -1 when the server sends none */
    public long totalSize = -1;
    /** 0..1, 0 while the size is unknown */
    public float fraction;
}
