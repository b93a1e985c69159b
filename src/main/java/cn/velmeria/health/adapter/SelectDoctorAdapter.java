/*
 * Binds doctor rows showing name, job title, specialties and an avatar. Taps on the row container
 * go to a click listener built with the adapter, the item and its position. When a photo URL
 * exists, the avatar is loaded asynchronously from a local file path derived from the URL, with
 * the default avatar shown while loading and on failure. Otherwise the default avatar resource is
 * set directly.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.util.viewinject.FindViewById;

public class SelectDoctorAdapter extends SimpleBaseAdapter<ExpertInfo,SelectDoctorAdapter.ViewHolder> {
    OnDoctorItemClickListener listener;

    public SelectDoctorAdapter(Context context, OnDoctorItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_select_doctor;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ExpertInfo item, int position) {
        viewHolder.nameText.setText(item.getName());
        viewHolder.specialtiesText.setText(item.getSpecialties());
        viewHolder.container.setOnClickListener(new DoctorItemOnClickListener(this, item, position));
        String url = item.getExpertPhoto();
        if(url!=null){
            String fileName = SdManager.getFileName(url);
            String localDir = SdManager.getInstance().getDoctorAvatarPath();
            // The image is looked up at the doctor avatar directory plus the file name derived
            // from the URL; the download handler receives the URL, name and directory that make up
            // that path.
            AsyncImageView.ImgLoadParams imgLoadParams = new AsyncImageView.ImgLoadParams(localDir + fileName);
            imgLoadParams.setLoadingDrawable(context.getResources().getDrawable(item.getDefaultAvatarId()));
            imgLoadParams.setLoadfailDrawable(context.getResources().getDrawable(item.getDefaultAvatarId()));
            imgLoadParams.setImgProcesser(new DoctorAvatarProcesser(this));
            imgLoadParams.setCacheKeySuffix("_videodoc");
            // The disk cache is turned off for these avatars, and their cache keys carry a fixed
            // suffix.
            imgLoadParams.setDiskCacheEnable(false);
            imgLoadParams.setDownloadHandler(new DoctorAvatarDownloadHandler(this, url, fileName, localDir));
            viewHolder.avatar.loadImage(imgLoadParams);
        }else{
            viewHolder.avatar.setImageResources(item.getDefaultAvatarId());
        }
        viewHolder.titleText.setText(item.getJobTitle());
    }

    @NonNull
    @Override
    protected ViewHolder onNewViewHolder() {
        return new ViewHolder();
    }

    protected class  ViewHolder {
        @FindViewById(R.id.select_doctor_avatar)
        AsyncImageView avatar;
        @FindViewById(R.id.select_doctor_name)
        TextView nameText;
        @FindViewById(R.id.select_doctor_adminTitle)
        TextView titleText;
        @FindViewById(R.id.select_doctor_specialties)
        TextView specialtiesText;
        @FindViewById(R.id.container)
        View container;
    }

    public interface OnDoctorItemClickListener{
        void onDoctorItemClick(ExpertInfo expertInfo, int position);
    }
}
