package cn.velmeria.health.entity.inquiry;

/**
 * The answer to a submitted picture-and-text inquiry: the inquiry as the service created it, or
 * the service's message when it refused it.
 */
public class TxInquiryInfo {
    private TxImgInquiryInfo info;
    private String message = "";

    public TxImgInquiryInfo getInfo() {
        return info;
    }

    public void setInfo(TxImgInquiryInfo info) {
        this.info = info;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
