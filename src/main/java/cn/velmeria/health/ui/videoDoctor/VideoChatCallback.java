package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.util.log.Loger;

import com.example.video.collection.VideoEventCallback;

/** What the video chat of VideoDoctorSessionUI reports: sizes and the network state are logged. */
class VideoChatCallback implements VideoEventCallback {
    private final VideoDoctorSessionUI ui;

    VideoChatCallback(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onPreviewUISizeReset(int width, int height) {
        Loger.log("VideoDoctorSessionUI", "preview " + width + "x" + height);
    }

    @Override
    public void onRemoteVideoSizeReset(int width, int height) {
        Loger.log("VideoDoctorSessionUI", "remote video " + width + "x" + height);
    }

    @Override
    public void onVideoChatNetworkState(int state) {
        Loger.log("VideoDoctorSessionUI", "network state " + state);
    }
}
