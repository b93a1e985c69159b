package cn.velmeria.health.view.imageloader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

import java.io.File;

/**
 * customView.AsyncImageView with URL loading: loadUrlImage downloads the image into the app's
 * cache directory through DownLoader and shows it through the view's memory and disk caches.
 */
public class AsyncImageView extends cn.velmeria.health.customView.AsyncImageView {
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            // sets up the image caches on first use
            ImageLoader.getInstance();
        }
    }

    public void setImageLoadingDrawable(Drawable drawable) {
        loadingDrawable = drawable;
    }

    public void setImageLoadFailedDrawable(Drawable drawable) {
        loadFailedDrawable = drawable;
    }

    /**
     * The file is kept under the cache directory, named by the URL's hash. An empty URL shows the
     * failed drawable.
     */
    public void loadUrlImage(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(loadFailedDrawable);
            return;
        }
        File dir = new File(getContext().getCacheDir(), "urlImages");
        loadImage(new File(dir, Integer.toHexString(url.hashCode())).getAbsolutePath(), url);
    }

    /**
     * Shows the file at path, downloading it from url first when it is not there.
     */
    public void loadImage(String path, final String url) {
        ImgLoadParams params = newParams(path);
        if (!TextUtils.isEmpty(url)) {
            params.setDownloadHandler(new ImgLoader.DownloadHandler() {
                @Override
                public boolean handlerDownload(String localPath) {
                    return new UrlDownloadAdapter(url, localPath).download();
                }
            });
        }
        loadImage(params);
    }

    public void loadLocalImage(String path) {
        loadImage(newParams(path));
    }

    private ImgLoadParams newParams(String path) {
        ImgLoadParams params = new ImgLoadParams(path);
        if (loadingDrawable != null) {
            params.setLoadingDrawable(loadingDrawable);
        }
        if (loadFailedDrawable != null) {
            params.setLoadfailDrawable(loadFailedDrawable);
        }
        return params;
    }
}
