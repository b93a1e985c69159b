/*
 * Holds one drug question and its answer as plain text fields. Every field starts as an empty
 * string rather than null, and the getters and setters store and return values unchanged.
 */
package cn.velmeria.health.entity;

/**
 * One question asked about a drug and the doctor's answer, as the YPT ask list gives it.
 */
public class DrugAskInfo {
    private String sex = "";
    /**
     * Age is kept as text, so it is neither parsed nor range-checked.
     */
    private String age = "";
    private String mainBody = "";
    private String doctorName = "";
    private String answer = "";

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMainBody() {
        return mainBody;
    }

    public void setMainBody(String mainBody) {
        this.mainBody = mainBody;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
