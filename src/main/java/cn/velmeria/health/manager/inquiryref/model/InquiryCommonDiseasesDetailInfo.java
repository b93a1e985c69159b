/*
 * Holds the three parts of a disease page and exposes them through getters only. Two nested types
 * describe the sample inquiries and the recommended doctors.
 */
package cn.velmeria.health.manager.inquiryref.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A common disease's reference page: its introduction, sample inquiries about it and the doctors
 * recommended for it; filled by JsonHelper.
 */
public class InquiryCommonDiseasesDetailInfo {
    /**
     * Every field starts as an empty string or an empty list, so a freshly built instance never
     * returns null from its getters.
     */
    @JsonField("disease_introduce")
    private String diseaseIntroduce = "";
    @JsonField("disease_samples")
    private List<DiseaseSamples> diseaseSamples = new ArrayList<>();
    /**
     * The getters return these lists themselves, not copies, so a caller that changes a returned
     * list changes this object.
     */
    @JsonField("recommend_doctors")
    private List<RecommendDoctorInfo> recommendDoctors = new ArrayList<>();

    public String getDiseaseIntroduce() {
        return diseaseIntroduce;
    }

    public List<DiseaseSamples> getDiseaseSamples() {
        return diseaseSamples;
    }

    public List<RecommendDoctorInfo> getRecommendDoctors() {
        return recommendDoctors;
    }

    /** A sample inquiry: its id, the doctor who answered it and the question. */
    public static class DiseaseSamples {
        /**
         * Samples key the doctor as "doctor_id", while RecommendDoctorInfo uses "doc_id"; the two
         * keys are not interchangeable.
         */
        @JsonField("inquiry_id")
        private String inquiryId = "";
        @JsonField("doctor_id")
        private String doctorId = "";
        @JsonField("doc_name")
        private String docName = "";
        @JsonField("question")
        private String question = "";

        public String getInquiryId() {
            return inquiryId;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public String getDocName() {
            return docName;
        }

        public String getQuestion() {
            return question;
        }
    }

    /** A recommended doctor: id, name, photo, title and hospital. */
    public static class RecommendDoctorInfo {
        @JsonField("doc_id")
        private String docId = "";
        @JsonField("doc_name")
        private String docName = "";
        /**
         * "doc_face" holds the doctor's photo and is kept as a plain string.
         */
        @JsonField("doc_face")
        private String docFace = "";
        @JsonField("job_title")
        private String jobTitle = "";
        @JsonField("hospital")
        private String hospital = "";

        public String getDocId() {
            return docId;
        }

        public String getDocName() {
            return docName;
        }

        public String getDocFace() {
            return docFace;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public String getHospital() {
            return hospital;
        }
    }
}
