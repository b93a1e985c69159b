// Stand-in for the native WebRTC mobile echo canceller of com.example.video.collection: the near-end
// block passes through unchanged and far-end audio is accepted.
package com.example.video.collection;

import android.content.Context;

public class WebrtcAecm {
    private int nextCtx;

    public WebrtcAecm(Context context) {
    }

    public int createAndInit() {
        return nextCtx++;
    }

    public boolean process(int ctxIdx, byte[] nearNoisy, byte[] nearClean, byte[] out, int length, int delayMs) {
        System.arraycopy(nearClean, 0, out, 0, Math.min(length, Math.min(nearClean.length, out.length)));
        return true;
    }

    public boolean bufferFarend(int ctxIdx, byte[] farend, int length) {
        return true;
    }

    public void free(int ctxIdx) {
    }
}
