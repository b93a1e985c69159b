// Stand-in for the native VP8-over-RTP transport of com.example.video.collection: no packets are sent
// or received; the jitter buffer reports state 0 and no frame.
package com.example.video.collection;

import android.content.Context;

public class WebrtcVp8RtpJni {
    public WebrtcVp8RtpJni(Context context) {
    }

    public void Init1(String jabberID, short sendPort, int payloadType, int localRtpPort) {
    }

    public void Init2(String jabberID, short sendPort, short recvPort, int payloadType, int localRtpPort) {
    }

    public void Uninit() {
    }

    public int GetJBufState() {
        return 0;
    }

    public void SendKeepAlivePacket(int payloadType) {
    }

    public boolean GetEncodedFrame(byte[] frame, int maxLength, int[] frameSize, int[] timeStamp, int[] rotation,
            boolean[] missingFrames) {
        return false;
    }

    public void SendEncodedFrame(byte[] frame, int length, int frameNum) {
    }
}
