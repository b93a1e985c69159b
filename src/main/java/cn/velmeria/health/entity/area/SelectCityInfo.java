package cn.velmeria.health.entity.area;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * A city the user can choose for doctor and hospital lists: area code, full name and short name; filled by JsonHelper.
 */
public class SelectCityInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("ad_code")
    private String adCode = "";
    @JsonField("ad_name")
    private String adName = "";
    @JsonField("short_name")
    private String shortName = "";

    public String getAdCode() {
        return adCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getShortName() {
        return shortName;
    }
}
