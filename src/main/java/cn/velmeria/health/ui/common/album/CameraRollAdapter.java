/*
 * Shows a grid of images with a check mark on each and keeps the selection in the list of paths
 * the caller passes in, editing that list in place. Tapping a check mark moves its path into or
 * out of that list. A tap that would add past maxCount shows a dialog instead and changes nothing.
 * After every toggle that goes through, the optional callback receives the whole selection list.
 */
package cn.velmeria.health.ui.common.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeria.health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：每格一张图片与选中标记，选中数不超过最大数量
 */
public class CameraRollAdapter extends BaseAdapter {
    private int maxCount;
    /**
     * The caller's list itself, not a copy, so adds and removes here change the caller's list too.
     */
    private ArrayList<String> selectedImages;
    private Activity activity;
    private List<ImageFile> images = new ArrayList<>();
    private IPicCheckedCallBack checkedCallBack;

    public CameraRollAdapter(int maxCount, ArrayList<String> selectedImages, Activity activity) {
        this.maxCount = maxCount;
        this.selectedImages = selectedImages;
        this.activity = activity;
    }

    public void setImagePaths(List<ImageFile> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setSelectedImages(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
        notifyDataSetChanged();
    }

    public void setIPicCheckedCallBack(IPicCheckedCallBack callBack) {
        this.checkedCallBack = callBack;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageFile getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_camera_roll, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_camera_roll_image);
        final ImageView check = (ImageView) convertView.findViewById(R.id.item_camera_roll_check);
        final String path = images.get(position).getFilePath();
        image.setImageBitmap(AlbumThumbnail.decode(path, 200));
        // Selection is matched by file path, so if the same path sits at two positions, both show
        // as checked.
        check.setSelected(selectedImages.contains(path));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a selected path works even when the list is full; only adding is
                // limited. For example, with maxCount 9 and 9 selected, tapping a selected image
                // drops the count to 8, while tapping an unselected one opens the dialog.
                if (selectedImages.contains(path)) {
                    selectedImages.remove(path);
                    check.setSelected(false);
                } else if (selectedImages.size() >= maxCount) {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.reach_max_count_dialog_msg, maxCount))
                            .setPositiveButton(R.string.interview_i_know, null)
                            .show();
                    // Returning here skips the callback, because the selection did not change.
                    return;
                } else {
                    selectedImages.add(path);
                    check.setSelected(true);
                }
                if (checkedCallBack != null) {
                    checkedCallBack.picCheckedCallBack(selectedImages);
                }
            }
        });
        return convertView;
    }

    public interface IPicCheckedCallBack {
        void picCheckedCallBack(ArrayList<String> selectImages);
    }
}
