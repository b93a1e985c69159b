/*
 * ImgLoader runs this on each loaded avatar. It returns the very Bitmap it receives, so no scaling
 * or cropping happens and a null input comes back null.
 */
package cn.velmeria.health.manager;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** A video doctor's avatar (VideoDoctorManager.showdVideoDoctorAvatar) is shown as downloaded. */
class AvatarImageProcesser implements ImgLoader.ImgProcesser {
    private final VideoDoctorManager manager;

    AvatarImageProcesser(VideoDoctorManager manager) {
        this.manager = manager;
    }

    @Override
    public Bitmap processBitmap(Bitmap img) {
        return img;
    }
}
