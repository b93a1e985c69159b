package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * The video room a doctor opened for the waiting patient: the inquiry (the room's name), the
 * signalling server (domain, port) and the STUN server the session connects through.
 */
public class JoinWebRtcVideoRoomInfo implements Serializable {
    @JsonField("inquiry_id")
    private String inquiryId = "";
    @JsonField("domain")
    private String domain = "";
    @JsonField("port")
    private int port;
    @JsonField("stun_domain")
    private String stunDomain = "";
    @JsonField("stun_port")
    private int stunPort;

    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getStunDomain() {
        return stunDomain;
    }

    public void setStunDomain(String stunDomain) {
        this.stunDomain = stunDomain;
    }

    public int getStunPort() {
        return stunPort;
    }

    public void setStunPort(int stunPort) {
        this.stunPort = stunPort;
    }
}
