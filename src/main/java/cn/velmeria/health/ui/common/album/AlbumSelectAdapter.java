/*
 * Lists albums for the album picker, one row per image group set through setAllImageByGroup, which
 * replaces the list and redraws. Each row shows the group's first image as a cover decoded near
 * 200 pixels, a name and the group's image count. Row 0 is always titled as the camera roll. Other
 * rows take the name of their first image's directory.
 */
package cn.velmeria.health.ui.common.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表：每行是一个相册（第一行为相机胶卷），显示封面、名称与图片数
 */
public class AlbumSelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until groups are set.
     */
    private List<List<ImageFile>> groups = new ArrayList<>();

    public AlbumSelectAdapter(Context context) {
        this.context = context;
    }

    public void setAllImageByGroup(List<List<ImageFile>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public List<ImageFile> getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_select, parent, false);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_album_select_cover);
        TextView name = (TextView) convertView.findViewById(R.id.item_album_select_name);
        TextView count = (TextView) convertView.findViewById(R.id.item_album_select_count);
        List<ImageFile> group = groups.get(position);
        // Position 0 is taken to hold the camera roll group, so its name comes from a string
        // resource and not from a directory. An empty group at any other position gets an empty
        // name.
        if (position == 0) {
            name.setText(R.string.album_camera_roll);
        } else {
            name.setText(group.isEmpty() ? "" : new File(group.get(0).getDirPath()).getName());
        }
        count.setText(String.valueOf(group.size()));
        // Clearing the cover for an empty group keeps a recycled row from showing the previous
        // album's cover.
        if (!group.isEmpty()) {
            cover.setImageBitmap(AlbumThumbnail.decode(group.get(0).getFilePath(), 200));
        } else {
            cover.setImageBitmap(null);
        }
        return convertView;
    }
}
