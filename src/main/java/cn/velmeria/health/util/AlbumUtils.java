package cn.velmeria.health.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.velmeria.health.app.HApplication;

import java.io.File;

/**
 * Picking a picture: the camera (which writes the shot to "img_master_temp" on the external
 * storage), the album, and the crop screens, which return under request code 3.
 */
public class AlbumUtils {

    /** The avatar crop screen and its extra (PictureCutUI's names). */
    private static final Class<?> PICTURE_CUT_UI = cn.velmeria.health.ui.PictureCutUI.class;
    private static final String PATH_STRING = "path";
    /** The question picture crop screen and its extras (TopicImgCutUI's names). */
    private static final Class<?> TOPIC_IMG_CUT_UI = cn.velmeria.health.ui.TopicImgCutUI.class;
    private static final String EXTRA_DATA_IMG_FILE_PATH = "cn.velmeria.health.ui.extra_data_img_file_path";
    private static final String EXTRA_DATA_IMG_SAVE_PATH = "cn.velmeria.health.ui.extra_data_img_save_path";

    /** The request code the album answers under. */
    private static final int REQUEST_CODE_ALBUM = 2;
    /** The request code the crop screens answer under. */
    private static final int REQUEST_CODE_CROP = 3;

    /** Takes a photo into the external storage's "img_master_temp". */
    public static void openCamera(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "img_master_temp");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks a picture from the album; the result's data is its address. The album answers under
     * request code 2, the code the callers' results read for the album, whatever code they pass
     * (they pass the camera's 1).
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /** The file path of a picture the album returned, or null when it has none. */
    public static String getDirFromAlbumUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = HApplication.getAppApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Crops the picture at the path into the avatar square; the bytes come back as "data". */
    public static void startPhotoZoom(String path, Activity activity) {
        Intent intent = new Intent().setClass(activity, PICTURE_CUT_UI);
        intent.putExtra(PATH_STRING, path);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /** Crops the picture at filePath for a question and saves the crop at savePath. */
    public static void startTopicImgZoom(String filePath, String savePath, Activity activity) {
        Intent intent = new Intent().setClass(activity, TOPIC_IMG_CUT_UI);
        intent.putExtra(EXTRA_DATA_IMG_FILE_PATH, filePath);
        intent.putExtra(EXTRA_DATA_IMG_SAVE_PATH, savePath);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }
}
