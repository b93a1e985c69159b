package cn.velmeria.health.adapter;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The doctors' avatars of SelectDoctorAdapter are shown as they are downloaded. */
class DoctorAvatarProcesser implements ImgLoader.ImgProcesser {
    private final SelectDoctorAdapter adapter;

    DoctorAvatarProcesser(SelectDoctorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap processBitmap(Bitmap img) {
        return img;
    }
}
