package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A province (its id and code) with the names of its cities that have hospitals to book (the
 * hospital city picker).
 */
public class ProCity {
    @JsonField("id")
    private int id;
    @JsonField("code")
    private int code;
    @JsonField("name")
    private String name;
    @JsonField("citys")
    private List<String> citys = new ArrayList<String>();

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<String> getCitys() {
        return citys;
    }
}
