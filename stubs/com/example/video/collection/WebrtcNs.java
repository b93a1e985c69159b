// Stand-in for the native WebRTC noise suppressor of com.example.video.collection: the block passes through
// unchanged.
package com.example.video.collection;

import android.content.Context;

public class WebrtcNs {
    private int nextCtx;

    public WebrtcNs(Context context) {
    }

    public int createAndInit() {
        return nextCtx++;
    }

    public void process(int ctxIdx, byte[] in, byte[] out, int length) {
        System.arraycopy(in, 0, out, 0, Math.min(length, Math.min(in.length, out.length)));
    }

    public void free(int ctxIdx) {
    }
}
