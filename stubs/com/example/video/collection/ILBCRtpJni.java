// Stand-in for the native iLBC-over-RTP transport (libilbc_rtp) of com.example.video.collection: no
// packets are sent or received; the jitter buffer always answers "silence" frames.
package com.example.video.collection;

import android.content.Context;

public class ILBCRtpJni {
    private boolean open;
    private int sentFrames;

    public ILBCRtpJni(Context context) {
    }

    public void Init1(String remoteIP, short remotePort, int localSSRC, int maxEncodedSize, int codecMode,
            int jitterBufferDepth) {
        open = true;
    }

    public void Init2(String remoteIP, short remotePort, short localPort, int localSSRC, int maxEncodedSize,
            int codecMode, int jitterBufferDepth) {
        open = true;
    }

    public void SendEncodedFrame(byte[] frame, int length, int timeStamp) {
        if (open) {
            sentFrames++;
        }
    }

    /** Nothing arrives: flag 2 (silence) while open, false once closed. */
    public boolean GetEncodedFrame(byte[] frame, int[] flag, int[] frameIdx, int[] sbcTimeStamp, int[] timeStamp) {
        if (!open) {
            return false;
        }
        flag[0] = 2;
        frameIdx[0] = sentFrames;
        return true;
    }

    public void Uninit() {
        open = false;
    }
}
