package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.List;

/**
 * One page of the inquiry doctor list: the doctors, the banner doctors, the inquiry hours, the page and the total count; filled by JsonHelper.
 */
public class GZDoctorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("list")
    private List<GZDoctor> list;
    @JsonField("banner")
    private List<GZDoctor> banner;
    @JsonField("work_time")
    private String workTime = "";
    @JsonField("current_page")
    private int currentPage;
    @JsonField("total")
    private int total;

    public List<GZDoctor> getList() {
        return list;
    }

    public List<GZDoctor> getBanner() {
        return banner;
    }

    public String getWorkTime() {
        return workTime;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotal() {
        return total;
    }
}
