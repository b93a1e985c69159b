// Stand-in for WebRTC's StatsReport (org.webrtc): a report of one stream's statistics.
package org.webrtc;

public class StatsReport {
}
