// Stand-in for the native libvpx VP8 codec of com.example.video.collection: nothing is encoded
// (0 bytes) or decoded (0: no picture).
package com.example.video.collection;

import android.content.Context;

public class VpxJni {
    public VpxJni(Context context) {
    }

    public void InitEncoder(int width, int height, int bitRate, int fps) {
    }

    public void UninitEncoder() {
    }

    public void InitDecoder() {
    }

    public void UninitDecoder() {
    }

    public int Encode(byte[] i420, int i420Length, byte[] out, int outLength, int frameNum, int keyFrameInterval) {
        return 0;
    }

    public int Decode(byte[] frame, int frameLength, byte[] i420Out, int[] width, int[] height) {
        return 0;
    }
}
