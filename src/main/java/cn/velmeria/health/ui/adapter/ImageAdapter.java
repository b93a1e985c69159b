/*
 * Keeps the pictures in items and adds one extra cell after them while items.size() is below
 * maxCount; getItemViewType tells the two cell kinds apart by position. addItem, the delete button
 * and the add cell report through Callback. added fires after a picture goes in, delete and then
 * possibly empty fire after one is removed, and optionClick fires when the add cell is tapped, so
 * the screen can pick a picture and feed it back through addItem. loadThumb loads each thumbnail
 * asynchronously and uses the ImageView's tag to ignore results that arrive after the cell has
 * been reused. getData returns a copy of the list.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoadOptions;
import cn.velmeria.health.view.imageloader.ImageLoadSize;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.health.view.imageloader.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an inquiry in a grid: one cell per picture, local (a path) or already uploaded
 * (a URL), each with a button that takes it out, and, while fewer than the maximum are shown, a
 * last cell that adds one.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    /**
     * View types: a picture cell, and the trailing add cell.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_OPTION = 1;
    /**
     * Passed to ImageLoadSize as the thumbnail bound for both width and height.
     */
    private static final int THUMB_SIZE = 300;

    /** One picture: a local path, or a URL for one that is already on the server. */
    public static class ImageItem {
        private boolean addPictureItem;
        private String imagePath;
        private String imgUrl;

        public void setAddPictureItem(boolean addPictureItem) {
            this.addPictureItem = addPictureItem;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public interface Callback {
        /** The "add a picture" cell was tapped. */
        void optionClick();

        /** A picture was added. */
        void added(ImageItem item);

        /** The last picture was taken out. */
        void empty();

        /** The picture at index was taken out. */
        void delete(int index, ImageItem imageItem);
    }

    private final Context context;
    /**
     * Upper limit on pictures; once it is reached, the add cell disappears. With 3, holding 0, 1
     * or 2 pictures gives 1, 2 or 3 cells, and 3 pictures give 3 cells.
     */
    private final int maxCount;
    private final List<ImageItem> items = new ArrayList<>();
    private Callback callback;

    public ImageAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addItem(ImageItem item) {
        // Pictures past maxCount are dropped without notice, and added is not called for them.
        if (items.size() >= maxCount) {
            return;
        }
        // notifyDataSetChanged runs before added, so the grid already holds the new picture when
        // the callback fires.
        items.add(item);
        notifyDataSetChanged();
        if (callback != null) {
            callback.added(item);
        }
    }

    /** The pictures shown, in the order they were added. */
    public List<ImageItem> getData() {
        // The list is a copy, but the ImageItem objects inside it are shared with the adapter.
        return new ArrayList<>(items);
    }

    /** How many pictures are shown (the "add" cell not counted). */
    public int getPictureCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // Adds one cell for the add button while there is room: with maxCount 4, three pictures
        // give 4 cells, and four pictures also give 4.
        return items.size() < maxCount ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below items.size() are pictures. The only other position getItemCount allows
        // is the add cell at items.size().
        return position < items.size() ? TYPE_IMAGE : TYPE_OPTION;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_interview_image, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        // The add cell shows the add icon, hides the delete button and clears the tag, so any
        // thumbnail still loading for this view's earlier picture is ignored when it arrives.
        if (getItemViewType(position) == TYPE_OPTION) {
            holder.imageView.setImageResource(R.drawable.ic_suggestion_add_image);
            holder.imageView.setTag(null);
            holder.deleteView.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.optionClick();
                    }
                }
            });
            return;
        }
        final ImageItem item = items.get(position);
        // Removes the add-cell listener a recycled view may still carry, so a picture cell does
        // not act as the add button.
        holder.imageView.setOnClickListener(null);
        // Shows a placeholder until the thumbnail arrives, so a recycled cell does not keep
        // showing its previous picture in the meantime.
        holder.imageView.setImageResource(R.drawable.ic_suggestion_add_image);
        loadThumb(holder.imageView, item);
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the item again at tap time instead of using the bound position, since
                // earlier deletions may have shifted it. ImageItem does not override equals, so
                // indexOf matches by identity. A result of -1 means the item is already gone, for
                // example after a double tap, and nothing happens.
                int index = items.indexOf(item);
                if (index < 0) {
                    return;
                }
                // Removing a picture frees a slot, so if the list was full the add cell comes back
                // on the redraw.
                items.remove(index);
                notifyDataSetChanged();
                if (callback != null) {
                    callback.delete(index, item);
                    // empty fires after delete, and only when the last picture has been removed.
                    if (items.isEmpty()) {
                        callback.empty();
                    }
                }
            }
        });
    }

    /**
     * A local path takes precedence over a URL. An item with neither keeps the placeholder and
     * starts no load.
     */
    private void loadThumb(final ImageView imageView, ImageItem item) {
        ImageLoadOptions.Builder builder;
        if (!TextUtils.isEmpty(item.getImagePath())) {
            builder = new ImageLoadOptions.Builder(item.getImagePath());
        } else if (!TextUtils.isEmpty(item.getImgUrl())) {
            // A remote picture is cached in the temp directory under a name built from the URL's
            // hashCode, so the same URL always maps to the same file; a hashCode of -12345 gives
            // interview_-12345.
            String path = SdManager.getInstance().getTempPath() + "interview_" + item.getImgUrl().hashCode();
            builder = new ImageLoadOptions.Builder(path, item.getImgUrl());
        } else {
            return;
        }
        builder.setImageLoadSize(new ImageLoadSize(THUMB_SIZE, THUMB_SIZE, ImageScaleType.CENTER_INSIDE));
        // Records which item this view is loading; the listener compares against it when the
        // bitmap comes back.
        imageView.setTag(item);
        final ImageItem loading = item;
        ImageLoader.getInstance().loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource source, Bitmap bitmap) {
                // The cell may have been bound to another picture while this one loaded.
                if (imageView.getTag() == loading && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView deleteView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_interview_image);
            deleteView = (ImageView) itemView.findViewById(R.id.item_interview_image_delete);
        }
    }
}
