/*
 * Lets the user pick up to a given number of local images and returns their paths to the caller.
 * Once storage permission is granted, it opens the camera-roll grid straight away, handing it a
 * shared ImgSelectPassInfo through PicturePickManager under "selected_album". Results come back
 * through the same manager under "selected_picture", and their type code decides the next step: 0
 * shows the album list, 1 closes, 3 returns the selected paths. Tapping an album row reopens the
 * grid with that group's images, so the two screens can alternate many times before a result
 * reaches the caller.
 */
package cn.velmeria.health.ui.common.album;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.PicturePickManager;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册界面
 */
public class AlbumSelectUI extends BaseActivity implements AdapterView.OnItemClickListener, HActionBar.OnActionBarClickListener{

    public static final String KEY_IMG_MAX_COUNT    = "key_img_max_count";  //最多可选的图片的数量
    public static final String KEY_IMG_PASS_INFO    = "key_img_pass_info";  //传递选图数据的key
    public static final String KEY_IMG_SELECT       = "key_img_select";     //返回选中图片的url

    /**
     * Request code used both when starting CameraRollUI and PicturePreviewUI, so every screen's
     * onActivityResult matches results against this one value.
     */
    public static final int REQUEST_CODE_SELECT_IMG = 0x7b;

    private static final int REQUEST_CODE_PERMISSION    = 1;

    @FindViewById(R.id.album_select_listView)                   private ListView            listView;
    @FindViewById(R.id.album_select_no_img_container)           private LinearLayout        noImageContainer;
    @FindViewById(R.id.album_select_actionbar)                  private HActionBar actionBar;
    /**
     * Holds the picked paths; replaced by the list returned from the grid on each result and sent
     * to the caller in returnSelectedImages.
     */
    private ArrayList<String>   selectedImagePaths  = new ArrayList<>();            //当前选中的图片
    private List<ImageFile> allImages               = new ArrayList<>();            //所有本地图片
    /**
     * After loading, index 0 holds every image and the rest hold the groups from
     * ImageFile.groupImage, so a list position is also an index here.
     */
    private List<List<ImageFile>> imageGroups       = new ArrayList<>();

    /**
     * Read from the starting intent; defaults to 0 when the caller omits the extra.
     */
    private int maxCount            = 0;                                            //最多能选的图片数
    private ImgSelectPassInfo passInfo;
    private AlbumSelectAdapter adapter;

    @HApplication.Manager
    private PicturePickManager picturePickManager;

    /**
     * @param activity 跳转activity
     * @param maxCount 图片允许最大数量
     * @param requestCode requestCode
     */
    public static void startActivity(Activity activity, int maxCount, int requestCode) {
        // The caller receives the chosen paths in its onActivityResult under KEY_IMG_SELECT, with
        // the requestCode given here.
        Intent intent = new Intent(activity, AlbumSelectUI.class);
        intent.putExtra(KEY_IMG_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        ViewInjecter.inject(this);
        // Everything else waits on the permission: loadData runs either now or later from
        // onRequestPermissionsResult.
        checkStoragePermission();
    }

    /**
     * Order matters here. maxCount must be read before openCameraRoll copies it into the pass
     * info, and the adapter and listeners must exist before a grid result fills the list.
     */
    private void loadData() {
        readMaxCount();//读取传入图片最大数
        setupAdapter();//初始化适配器
        setListeners();//设置监听器
        openCameraRoll();//打开相机卷
    }

    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadData();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // This branch is reached after an earlier denial. The dialog explains the need;
            // cancelling it closes the screen, and confirming asks again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_title);
            builder.setMessage(R.string.permission_msg_storage);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                }
            });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
    }

    private void setListeners() {
        actionBar.setOnActionBarClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void readMaxCount() {
        maxCount = getIntent().getIntExtra(KEY_IMG_MAX_COUNT, 0);
    }

    /**
     * The same selection and image list objects are placed into the pass info, so the grid starts
     * from this screen's selection (empty at first) and the max count just read.
     */
    private void openCameraRoll() {
        //跳转已选模式界面
        passInfo = new ImgSelectPassInfo();
        passInfo.setMaxCount(maxCount);
        passInfo.setSelectedImagePaths(selectedImagePaths);
        passInfo.setAllImages(allImages);
        picturePickManager.putSelectInfo("selected_album", passInfo);
        CameraRollUI.startActivity(getActivity(), "selected_album");
    }

    private void setupAdapter() {
        adapter = new AlbumSelectAdapter(getContext());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for REQUEST_CODE_SELECT_IMG change state; other request codes go
        // to the base class.
        if (requestCode == REQUEST_CODE_SELECT_IMG) {
            if (resultCode == RESULT_OK) {
                // Reads the fixed key "selected_picture" rather than the key in data; it is the
                // same key CameraRollUI.finishWithType writes to.
                passInfo = picturePickManager.getSelectInfo("selected_picture");
                allImages = passInfo.getAllImages();
                selectedImagePaths = passInfo.getSelectedImagePaths();
                // Type codes come from CameraRollUI: 0 for back, 1 for the action bar's right
                // text, 3 for the finish button. Any other value is ignored.
                int type = passInfo.getType();
                switch(type) {
                    // The grid was left with back, so the album list is built from the image list
                    // it returned.
                    case 0 :
                        //读取所有图片
                        loadAlbumImages();
                        break;
                    case 1 :
                        finish();
                        break;
                    case 3 : //点击完成按钮，并finish
                        returnSelectedImages();
                        break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void returnSelectedImages() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(KEY_IMG_SELECT, selectedImagePaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadAlbumImages() {
        //读取本地所有图片
        if (allImages == null) {
            // The device is queried only when no image list came back; otherwise the grid's
            // already loaded list is regrouped.
            allImages = ImageFile.getAllImage(getContext());
            // Sorts newest first by comparing the string form of the dates in reverse, e.g. a date
            // of 1700 sorts before 1600.
            Collections.sort(allImages, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDate((ImageFile) lhs, (ImageFile) rhs);
                }

                public int compareByDate(ImageFile lhs, ImageFile rhs) {
                    return String.valueOf(rhs.getDate()).compareTo(String.valueOf(lhs.getDate()));
                }
            });
        }

        //对数据进行分组
        imageGroups = ImageFile.groupImage((ArrayList<ImageFile>) allImages);

        //刷新UI
        if (imageGroups.size() < 1) {
            // The emptiness check runs before the camera-roll entry is inserted, so it reflects
            // the groups alone.
            noImageContainer.setVisibility(View.VISIBLE);
        } else {
            // With groups present, the full image list is inserted at index 0, so the first row
            // opens every picture.
            noImageContainer.setVisibility(View.GONE);
            //第一项是相机卷
            imageGroups.add(0, allImages);
            adapter.setAllImageByGroup(imageGroups);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onActionBarClickListener(int actionId) {
        // The right text closes the picker without setting a result.
        if (actionId == HActionBar.FUNCTION_RIGHT_TEXT) {
            this.finish();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped group replaces the album images in the same pass info, keeping the current
        // selection and max count, and the grid is opened again under "selected_album".
        passInfo.setAlbumImgs(imageGroups.get(position));
        picturePickManager.putSelectInfo("selected_album", passInfo);
        CameraRollUI.startActivity(getActivity(), "selected_album");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty grantResults array, as for an interrupted request, is treated as a denial
            // and closes the screen after a toast.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_msg_storage_failed);
                finish();
            } else {
                loadData();
            }
        }
        // The base class is called for every request code after this screen's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
