package cn.velmeria.health.manager.inquiryref.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the common diseases list (a department): its name and its diseases; filled by
 * JsonHelper.
 */
public class CommonDiseasesListInfo {
    @JsonField("type_name")
    private String typeName = "";
    @JsonField("diseases")
    private List<InquiryCommonDiseasesInfo.DiseasesType> diseases = new ArrayList<>();

    public String getTypeName() {
        return typeName;
    }

    public List<InquiryCommonDiseasesInfo.DiseasesType> getDiseases() {
        return diseases;
    }
}
