// Stand-in for WebRTC's RendererCommon (org.webrtc): the scaling types and renderer events type.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT
    }

    public interface RendererEvents {
    }
}
