package cn.velmeria.health.ui.msg.photobroswer;

import java.io.Serializable;

/** One picture the image browser shows: the URL of its large image. */
public class ImageBrowserInfo implements Serializable {
    public String url;
}
