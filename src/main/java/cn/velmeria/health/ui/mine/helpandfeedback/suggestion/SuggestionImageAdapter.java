/*
 * Keeps the pictures attached to a suggestion and shows them as grid cells, up to maxCount
 * pictures. While fewer than maxCount are attached, the count includes one extra cell at the end,
 * the option cell, whose tap goes to the callback; once the cap is reached that cell disappears.
 * Picture cells decode a downscaled thumbnail from the local path each time they bind. Each
 * picture cell also has a delete button that removes its picture and refreshes the grid. Both
 * kinds of cell share one layout and holder, and only the binding differs.
 */
package cn.velmeria.health.ui.mine.helpandfeedback.suggestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.velmeria.health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures attached to a suggestion, in a grid: one cell per picture (with a button that takes
 * it out again) and, while fewer than the maximum are attached, a last cell that adds more.
 */
public class SuggestionImageAdapter extends RecyclerView.Adapter<SuggestionImageAdapter.ImageHolder> {
    /**
     * Positions below the picture count are picture cells, and the single position after them is
     * the option cell.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_OPTION = 1;
    /** Thumbnails are decoded at most about this many pixels wide. */
    private static final int THUMB_SIZE = 200;

    /** One attached picture: where it is, its scaled copy for the upload and the id the upload gave. */
    public static class ImageInfo {
        public boolean isRemote;
        public String imagePath;
        public String tempPath;
        public String photoId;
    }

    public interface Callback {
        /** The "add a picture" cell was tapped. */
        void optionClick();
    }

    private final Context context;
    private final int maxCount;
    /**
     * Owned by the adapter; getData hands out a copy, so changes to the returned list do not alter
     * the grid.
     */
    private final List<ImageInfo> images = new ArrayList<>();
    private Callback callback;

    public SuggestionImageAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A picture beyond maxCount is dropped without notice, so callers can check getPictureCount
     * first.
     */
    public void addItem(ImageInfo imageInfo) {
        if (images.size() >= maxCount) {
            return;
        }
        images.add(imageInfo);
        notifyDataSetChanged();
    }

    /** The attached pictures, in the order they were added. */
    public List<ImageInfo> getData() {
        return new ArrayList<>(images);
    }

    public int getPictureCount() {
        return images.size();
    }

    @Override
    public int getItemCount() {
        // With maxCount 3, zero pictures give 1 cell, two pictures give 3 cells (two pictures plus
        // the option cell), and three pictures give 3 cells with no option cell.
        return images.size() < maxCount ? images.size() + 1 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < images.size() ? TYPE_IMAGE : TYPE_OPTION;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_suggestion_image, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        if (getItemViewType(position) == TYPE_OPTION) {
            holder.imageView.setImageResource(R.drawable.ic_suggestion_add_image);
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
        final ImageInfo info = images.get(position);
        // Decoded again on each bind; a null path or a file that fails to decode shows the add
        // icon in place of the picture.
        Bitmap thumb = decodeThumb(info.imagePath);
        if (thumb != null) {
            holder.imageView.setImageBitmap(thumb);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_suggestion_add_image);
        }
        // Cleared because a recycled holder may still carry the option cell's click listener.
        holder.imageView.setOnClickListener(null);
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by object rather than by position, so a position made stale by an
                // earlier removal cannot delete the wrong picture.
                images.remove(info);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads only the dimensions first, then decodes with a sample size of the width divided by
     * THUMB_SIZE, but at least 1. A picture 1000 pixels wide gets sample size 5 and decodes to
     * about 200 wide; one 300 wide gets 1 and stays full size. The decoder may round the sample
     * size down to a power of two, so the result can come out larger.
     */
    private static Bitmap decodeThumb(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, bounds.outWidth / THUMB_SIZE);
        return BitmapFactory.decodeFile(path, options);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView deleteView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_suggestion_image);
            deleteView = (ImageView) itemView.findViewById(R.id.item_suggestion_image_delete);
        }
    }
}
