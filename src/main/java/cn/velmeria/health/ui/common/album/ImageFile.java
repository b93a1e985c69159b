/*
 * Holds one local image's path, parent directory and modified date, and builds the picker's data.
 * getAllImage reads every image row from the media store, newest modified first, and keeps only
 * paths that exist on disk. groupImage then splits that list into one list per directory.
 */
package cn.velmeria.health.ui.common.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一张本地图片：路径、所在目录与日期
 */
public class ImageFile {
    private String filePath;
    private String dirPath;
    private long date;

    public ImageFile(String filePath, long date) {
        this.filePath = filePath;
        this.date = date;
        File parent = new File(filePath).getParentFile();
        // A path with no parent gets an empty directory, so all such images fall into one group
        // keyed by the empty string.
        this.dirPath = parent == null ? "" : parent.getAbsolutePath();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public long getDate() {
        return date;
    }

    /**
     * 读取媒体库中的所有图片
     */
    public static ArrayList<ImageFile> getAllImage(Context context) {
        ArrayList<ImageFile> images = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        // Columns are read by index in projection order, so index 1 is
                        // DATE_MODIFIED.
                        images.add(new ImageFile(path, cursor.getLong(1)));
                    }
                }
            } finally {
                // Closing in finally frees the cursor even when reading a row throws.
                cursor.close();
            }
        }
        return images;
    }

    /**
     * 按所在目录分组（相册），保持原有顺序
     */
    public static List<List<ImageFile>> groupImage(ArrayList<ImageFile> images) {
        // LinkedHashMap keeps groups in the order each directory is first met. With input sorted
        // newest first, the group holding the newest image comes first, and each group stays
        // newest first.
        Map<String, List<ImageFile>> groups = new LinkedHashMap<>();
        for (ImageFile image : images) {
            List<ImageFile> group = groups.get(image.getDirPath());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(image.getDirPath(), group);
            }
            group.add(image);
        }
        return new ArrayList<>(groups.values());
    }
}
