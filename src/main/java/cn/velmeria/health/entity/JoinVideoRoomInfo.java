package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * Where the media of a joined video room go: the relay server's address and, for video and audio,
 * the port, the RTP payload type and the stream's SSRC.
 */
public class JoinVideoRoomInfo implements Serializable {
    @JsonField("pvs_ip")
    private String pvsIP = "";
    @JsonField("video_port")
    private int videoPort;
    @JsonField("video_rtp_pt")
    private int videoRTPPT;
    @JsonField("audio_port")
    private int audioPort;
    @JsonField("audio_rtp_pt")
    private int audioRTPPT;
    @JsonField("video_ssrc")
    private int videoSsrc;
    @JsonField("audio_ssrc")
    private int audioSsrc;

    public String getPvsIP() {
        return pvsIP;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public int getVideoRTPPT() {
        return videoRTPPT;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public int getAudioRTPPT() {
        return audioRTPPT;
    }

    public int getVideoSsrc() {
        return videoSsrc;
    }

    public int getAudioSsrc() {
        return audioSsrc;
    }
}
