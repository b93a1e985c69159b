// Stand-in for the native WebRTC resampler of com.example.video.collection: 16-bit samples are
// repeated (or dropped) to fill the output block.
package com.example.video.collection;

import android.content.Context;

public class WebrtcRs {
    private int nextCtx;

    public WebrtcRs(Context context) {
    }

    public int createAndInit(int inRate, int outRate) {
        return nextCtx++;
    }

    public void process(int ctxIdx, byte[] in, byte[] out, int inLength, int outLength) {
        int inSamples = inLength / 2;
        int outSamples = outLength / 2;
        for (int i = 0; i < outSamples && inSamples > 0; i++) {
            int j = (int) ((long) i * inSamples / outSamples);
            out[2 * i] = in[2 * j];
            out[2 * i + 1] = in[2 * j + 1];
        }
    }

    public void free(int ctxIdx) {
    }
}
