package cn.velmeria.health.entity.home;

import cn.velmeria.health.util.json.JsonField;

/**
 * One banner of BannerGalleryView: the image it shows. Read like HomeModuleConfig, from pic_url.
 */
public class BannerInfo {

    @JsonField("pic_url")
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
