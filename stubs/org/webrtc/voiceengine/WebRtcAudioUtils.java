// Stand-in for WebRTC's WebRtcAudioUtils (org.webrtc.voiceengine): the default sample rate.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {

    public static int getDefaultSampleRateHz() {
        return 16000;
    }
}
