// Stand-in for WebRTC's PeerConnection (org.webrtc): only the ICE server description callers build.
package org.webrtc;

public class PeerConnection {

    public static class IceServer {
        public IceServer(String uri) {
        }
    }
}
