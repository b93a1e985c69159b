/*
 * Describes one home-screen module entry as a mutable bean: id, name, picture address and web
 * address. Each field carries a JsonField key that differs from its Java name.
 */
package cn.velmeria.health.entity.home;

import cn.velmeria.health.util.json.JsonField;

public class HomeModuleConfig {

    /**
     * The annotated key, not the field name, is the external name, so renaming a field keeps its
     * key only while the annotation stays unchanged.
     */
    @JsonField("module_id")
    private int id;

    @JsonField("module_name")
    private String name;

    @JsonField("pic_url")
    private String imgUrl;

    @JsonField("pic_web_url")
    private String webUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

}
