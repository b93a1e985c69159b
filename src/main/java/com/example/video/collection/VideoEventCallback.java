package com.example.video.collection;

/**
 * What VideoCaptureAndDisplay tells its owner during a video chat: the preview's new size, the
 * remote picture's new size and the receiving jitter buffer's state (about once a second).
 */
public interface VideoEventCallback {
    void onPreviewUISizeReset(int width, int height);

    void onRemoteVideoSizeReset(int width, int height);

    void onVideoChatNetworkState(int state);
}
