package com.example.video.collection;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A video chat through the relay server: the camera picture and the microphone go out, the remote
 * picture and voice come in (VideoCaptureAndDisplay for video, AudioRecordAndPlay for audio).
 */
public class VideoChat {
    /** How many iLBC frames the receiving jitter buffer holds. */
    private static final int JITTER_BUFFER_DEPTH = 5;

    private final Context context;
    private final VideoCaptureAndDisplay video;
    private AudioRecordAndPlay audio;
    private boolean started;

    public VideoChat(Context context, VideoEventCallback callback) {
        this.context = context;
        this.video = new VideoCaptureAndDisplay(context, callback);
    }

    /**
     * Starts both directions: the small frame shows the camera, the big one the remote picture.
     * Returns VideoCaptureAndDisplay's result (0 started), or AudioRecordAndPlay's when the audio
     * fails to start.
     */
    public int startRelayingVideoChat(RelativeLayout smallVideoFrame, RelativeLayout bigVideoFrame,
            boolean useFrontCamera, int captureWidth, int captureHeight, int captureBitRate, int captureFPS,
            String relayIP, int videoPort, int videoRTPPayloadType, int audioPort, int audioRTPPayloadType,
            int videoSsrc, int audioSsrc, int micInputSource, int playStream) {
        if (started) {
            return 2;
        }
        int ret = video.startVideo(smallVideoFrame, bigVideoFrame, useFrontCamera, captureWidth, captureHeight,
                captureBitRate, captureFPS, relayIP, videoPort, 0, videoRTPPayloadType, videoSsrc, false);
        if (ret != 0) {
            return ret;
        }
        audio = new AudioRecordAndPlay();
        ret = audio.startAudioPlayAndRecord(context, micInputSource, playStream, relayIP, audioPort, 0, audioSsrc,
                JITTER_BUFFER_DEPTH, false);
        if (ret != 0) {
            video.stopVideo();
            audio = null;
            return ret;
        }
        started = true;
        return 0;
    }

    /** Switches between the front and the back camera. */
    public void toggleCamera() {
        video.toggleCamera();
    }

    /** Shows the remote picture in the small frame and the camera in the big one, or back. */
    public void swapLocalViewAndRemoteView() {
        video.swapLocalViewAndRemoteView();
    }

    /** Stops both directions; a second call does nothing. */
    public void stopVideoChat() {
        if (!started) {
            return;
        }
        started = false;
        video.stopVideo();
        audio.stopAudioPlayAndRecord();
        audio = null;
    }
}
