package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A province with the names of its cities that have hospitals to book (the hospital city picker).
 */
public class ProCity {
    @JsonField("name")
    private String name;
    @JsonField("citys")
    private List<String> citys = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public List<String> getCitys() {
        return citys;
    }
}
