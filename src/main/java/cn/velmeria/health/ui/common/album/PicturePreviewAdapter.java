/*
 * Pages through full-screen previews from the shared picker state. With SOURCE_TYPE_BTN it shows
 * the selected paths; any other source type shows the current album's images. getPath and getCount
 * branch on the same sourceType, so they read the same list. Each page is a PhotoView with its
 * bitmap decoded near 1080 pixels and the tap listener that was set when the page was built.
 */
package cn.velmeria.health.ui.common.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * 预览页：按钮进入时翻看已选图片，点图片进入时翻看相册图片
 */
public class PicturePreviewAdapter extends PagerAdapter {
    private Context context;
    private ImgSelectPassInfo passInfo;
    /**
     * Fixed at construction; it picks which list backs every page.
     */
    private int sourceType;
    private OnPhotoTapListener photoTapListener;

    public PicturePreviewAdapter(Context context, ImgSelectPassInfo passInfo, int sourceType) {
        this.context = context;
        this.passInfo = passInfo;
        this.sourceType = sourceType;
    }

    /**
     * Pages that are already built keep the listener they had, so set this before the pager
     * creates pages.
     */
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    private String getPath(int position) {
        if (sourceType == PicturePreviewUI.SOURCE_TYPE_BTN) {
            return passInfo.getSelectedImagePaths().get(position);
        }
        return passInfo.getAlbumImgs().get(position).getFilePath();
    }

    @Override
    public int getCount() {
        if (sourceType == PicturePreviewUI.SOURCE_TYPE_BTN) {
            // Reads the live selection list, so a change in its size reaches the pager only after
            // notifyDataSetChanged.
            return passInfo.getSelectedImagePaths().size();
        }
        return passInfo.getAlbumImgs().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setImageBitmap(AlbumThumbnail.decode(getPath(position), 1080));
        photoView.setOnPhotoTapListener(photoTapListener);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
