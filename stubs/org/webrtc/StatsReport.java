// Stand-in for WebRTC's StatsReport (org.webrtc): a named report of one stream's statistics.
package org.webrtc;

public class StatsReport {
    public final String id;

    public StatsReport(String id) {
        this.id = id;
    }
}
