/*
 * Holds everything one picture-and-text inquiry submit needs, filled in by the screen and read
 * once by the message manager. The manager walks the picture list in order: an entry with no local
 * file has its server name sent as is, and an entry with a local file is uploaded first and the
 * file server's name is used instead. It then copies the other fields into the submit request and
 * into the first message's payload. Patient, report and origin may stay null; each one left null
 * only leaves its keys out of the payload.
 */
package cn.velmeria.health.manager.msg;

import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture-and-text inquiry as the user submits it: the doctor (0: the service picks one), the
 * patient, the condition text, a report, where the inquiry started, the pictures (already on the
 * server, or local files to upload) and the user's location.
 */
public class InquiryInfo {
    /**
     * Sent as "doc_id"; docUid below is sent beside it as "doc_uid".
     */
    private int docId;
    private int docUid;
    private int inquiryType;
    private PatientInfo patientInfo;
    /**
     * Starts as "" so the request's "content" and the payload's "c" carry an empty text rather
     * than null when nothing is typed.
     */
    private String content = "";
    private MsgReportInfo msgReportInfo;
    private InquiryFrom inquiryFrom;
    /**
     * The upload compares this list's size with the count of names gathered so far, so the entry
     * order becomes the order of "images". The getter hands out this same list, so callers can add
     * pictures to it directly.
     */
    private List<InquiryImgFile> fileList = new ArrayList<>();
    /**
     * Latitude and longitude stay 0 unless set, and are sent as they are.
     */
    private double latitude;
    private double longitude;
    private String adCode = "";

    /** One picture of the inquiry: its name on the server, or "" and the local file to upload. */
    public static class InquiryImgFile {
        private String serverPath = "";
        /**
         * When set, this wins over serverPath: the file is uploaded and the returned name is sent.
         * When null, serverPath is used unchanged.
         */
        private File localPath;

        public String getServerPath() {
            return serverPath;
        }

        public void setServerPath(String serverPath) {
            this.serverPath = serverPath;
        }

        public File getLocalPath() {
            return localPath;
        }

        public void setLocalPath(File localPath) {
            this.localPath = localPath;
        }
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getDocUid() {
        return docUid;
    }

    public void setDocUid(int docUid) {
        this.docUid = docUid;
    }

    public int getInquiryType() {
        return inquiryType;
    }

    public void setInquiryType(int inquiryType) {
        this.inquiryType = inquiryType;
    }

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgReportInfo getMsgReportInfo() {
        return msgReportInfo;
    }

    public void setMsgReportInfo(MsgReportInfo msgReportInfo) {
        this.msgReportInfo = msgReportInfo;
    }

    public InquiryFrom getInquiryFrom() {
        return inquiryFrom;
    }

    public void setInquiryFrom(InquiryFrom inquiryFrom) {
        this.inquiryFrom = inquiryFrom;
    }

    public List<InquiryImgFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<InquiryImgFile> fileList) {
        this.fileList = fileList;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
