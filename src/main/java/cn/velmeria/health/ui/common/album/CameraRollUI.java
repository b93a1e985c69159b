/*
 * Shows a grid of one album's images, or of all local images, and lets the user check up to a
 * maximum number. Its data is a shared ImgSelectPassInfo looked up in PicturePickManager by the
 * key in the starting intent. Tapping a picture or the preview text stores that pass info under
 * "selected_preview" and opens PicturePreviewUI. The preview's result either refreshes the checks
 * or, on type 3, ends this screen too. Every exit goes through finishWithType, which writes the
 * images, selection, album and a type code back under "selected_picture" with RESULT_OK.
 */
package cn.velmeria.health.ui.common.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 所有图片
 */
public class CameraRollUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HActionBar.OnActionBarClickListener{

    @FindViewById(R.id.camera_roll_actionbar)           private HActionBar actionBar;
    @FindViewById(R.id.camera_roll_gridView)            private GridView gridView;
    @FindViewById(R.id.camera_roll_preview)             private TextView previewText;
    @FindViewById(R.id.camera_roll_finish_container)    private LinearLayout finishContainer;
    @FindViewById(R.id.camera_roll_finish_count)        private TextView finishCountText;
    @FindViewById(R.id.camera_roll_finish_tx)           private TextView finishTextView;
    private CameraRollAdapter   adapter;
    /**
     * The shared selection object: the fields below are read from it in readPassInfo and written
     * back into it in finishWithType.
     */
    private ImgSelectPassInfo   passInfo;                                                     // 跳转数据源
    private ArrayList<String> selectedImagePaths = new ArrayList<>();                   //当前选中图片
    private List<ImageFile> allImages            = new ArrayList<>();                   //所有本地图片
    /**
     * An empty list means no album was chosen; readPassInfo then replaces it with all images.
     */
    private List<ImageFile> albumImages          = new ArrayList<>();                   //相册中特定的图片（针对所有相册中的一个相册）
    private int maxCount                         = 0;                                   //最多可以选中图片总数

    @HApplication.Manager
    private PicturePickManager picturePickManager;

    /**
     * The pass key travels as the KEY_IMG_PASS_INFO extra. The shared REQUEST_CODE_SELECT_IMG lets
     * AlbumSelectUI's result handler accept the reply.
     */
    public static void startActivity(Activity activity, String passKey) {
        activity.startActivityForResult(new Intent(activity, CameraRollUI.class).putExtra(AlbumSelectUI.KEY_IMG_PASS_INFO, passKey), AlbumSelectUI.REQUEST_CODE_SELECT_IMG);
    }

    //------------------ActionBar监听------------------
    @Override public boolean onActionBarClickListener(int actionBtn) {
        // The right text ends with type 1, which makes AlbumSelectUI close. Back ends with type 0,
        // so AlbumSelectUI shows its album list.
        if (actionBtn == HActionBar.FUNCTION_RIGHT_TEXT) {
            finishWithType(1);
        } else if (actionBtn == HActionBar.FUNCTION_BACK) {
            finishWithType(0);
        }
        return false;
    }

    //------------------OnActivity回调------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AlbumSelectUI.REQUEST_CODE_SELECT_IMG) {
            if (resultCode == RESULT_OK) {
                // The preview returns the key it stored under, so this lookup follows the result
                // extra rather than a fixed key.
                String passKey = data.getStringExtra(AlbumSelectUI.KEY_IMG_PASS_INFO);
                ImgSelectPassInfo returnInfo = picturePickManager.getSelectInfo(passKey);
                int returnType = returnInfo.getType();

                //处理选中数据
                selectedImagePaths = returnInfo.getSelectedImagePaths();
                // The returned selection is copied into this screen's pass info for every return
                // type, so later previews and exits see the preview's changes.
                passInfo.setSelectedImagePaths(selectedImagePaths);

                // Type 0 means the preview was left with back, so the grid's checks and the
                // counter are redrawn from the returned selection.
                if (returnType == 0) {
                    //直接更新数据,刷选中数，刷adapter
                    adapter.setSelectedImages(selectedImagePaths);
                    updateSelectedCount(selectedImagePaths.size());
                } else if (returnType == 3) {
                    //预览图像界面点击已完成
                    finishWithType(3);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //------------------回退回调------------------
    @Override
    public void onBackPressed() {
        // Back goes through finishWithType, so the caller receives RESULT_OK with type 0 instead
        // of a canceled result.
        finishWithType(0);
    }

    //------------------OnClick监听------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_roll_preview:                                                                                                                                  //预览界面
                // The preview button opens button mode at position 0, so the preview pages through
                // the selected paths held by the pass info, starting from the first.
                picturePickManager.putSelectInfo("selected_preview", passInfo);
                PicturePreviewUI.startActivity(getActivity(), "selected_preview", 0, PicturePreviewUI.SOURCE_TYPE_BTN);
                break;
            case R.id.camera_roll_finish_container:                                                                                                                         //底部完成
                finishWithType(3);
                break;
        }
    }

    //------------------GridView点击监听------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's list becomes the pager's source, so the tapped grid position is the same
        // index in PicturePreviewUI's image mode.
        passInfo.setAlbumImgs(albumImages); //设置图片集合
        picturePickManager.putSelectInfo("selected_preview", passInfo);//放进数据源
        //点击单个图片，直接进入
        PicturePreviewUI.startActivity(getActivity(), "selected_preview", position, PicturePreviewUI.SOURCE_TYPE_IMG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_roll);
        ViewInjecter.inject(this);
        bindListeners();
        // readPassInfo has already finished the activity when no pass info exists, so onCreate
        // only needs to stop here.
        if (!readPassInfo()) return;
        // allImages has been filled by readPassInfo at this point. An empty gallery returns type 0
        // at once, so AlbumSelectUI shows its no-image view.
        if (allImages.size() == 0) {
            finishWithType(0); //无图片，直接跳转至无相册
            return;
        }
        refreshUi(); //刷新UI
    }

    //------------------刷新数据------------------
    private void refreshUi() {
        //更新选中数
        updateSelectedCount(selectedImagePaths.size());
        //刷新适配器
        applySelectedToAdapter();
    }

    //------------------监听器------------------
    private void bindListeners() {
        actionBar.setOnActionBarClickListener(this);
        previewText.setOnClickListener(this);
        finishContainer.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    private void applySelectedToAdapter() {
        adapter.setImagePaths(albumImages);
    }

    /**
     * The adapter is built after maxCount and the selection are read, because its constructor
     * takes both. albumImages falls back to allImages only after they are loaded, so with no album
     * chosen the grid shows every image.
     */
    private boolean readPassInfo() {
        String passKey = getIntent().getStringExtra(AlbumSelectUI.KEY_IMG_PASS_INFO);
        passInfo = picturePickManager.getSelectInfo(passKey);
        if (passInfo == null) {
            finish();
            return false;
        }
        selectedImagePaths = passInfo.getSelectedImagePaths();
        maxCount = passInfo.getMaxCount();
        albumImages = passInfo.getAlbumImgs();
        setupAdapter();
        // The field starts as an empty list, so this load runs on every onCreate.
        if (allImages.size() == 0) {
            loadAllImages();
        }
        if (albumImages.size() == 0) {
            albumImages = allImages;
        }
        return true;
    }

    private void setupAdapter() {
        adapter = new CameraRollAdapter(maxCount, selectedImagePaths, getActivity());
        gridView.setAdapter(adapter);
        adapter.setIPicCheckedCallBack(checkedCallback);
    }

    private void loadAllImages() {
        allImages = ImageFile.getAllImage(getContext()); //获得所有图片
        // Uses the same reverse string comparison of dates as AlbumSelectUI, so the newest images
        // come first.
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

    /**
     * Receives the adapter's current selection after each check change and updates the counter.
     * This list becomes the selection that finishWithType writes back.
     */
    private CameraRollAdapter.IPicCheckedCallBack checkedCallback = new CameraRollAdapter.IPicCheckedCallBack() {
        @Override
        public void picCheckedCallBack(ArrayList<String> selectImages) {
            selectedImagePaths = selectImages;
            updateSelectedCount(selectedImagePaths.size()); //更新状态
        }
    };

    /**
     * Example: a size of 0 hides the count, disables finish and preview, and greys their text. A
     * size of 2 shows the count formatted with 2, colours both texts with the action bar colour
     * and enables them.
     */
    private void updateSelectedCount(int size) {
        int colorTo, visibility;
        boolean status;
        if (size == 0) {
            visibility = View.GONE;
            colorTo = getResources().getColor(R.color.appointment_condition_title);
            status = false;
        } else {
            visibility = View.VISIBLE;
            colorTo = getResources().getColor(R.color.common_action_bar_bg);
            status = true;
        }
        this.finishCountText.setVisibility(visibility);
        this.finishContainer.setEnabled(status);
        this.previewText.setEnabled(status);
        this.finishTextView.setTextColor(colorTo);
        this.previewText.setTextColor(colorTo);
        this.finishCountText.setText(getString(R.string.item_card_package_health_gold, size));
    }

    //------------------销毁------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void finishWithType(int type) {
        Intent intent = new Intent();
        // The image list is written back so AlbumSelectUI can group it without querying the device
        // again.
        if (allImages != null) {
            passInfo.setAllImages(allImages); //传递所有图片
        }
        passInfo.setSelectedImagePaths(selectedImagePaths); //传递选中图片
        passInfo.setType(type);                                    //返回类型
        passInfo.setAlbumImgs(albumImages);                        //传递图片集合
        // "selected_picture" is the key AlbumSelectUI reads, and the same key goes into the result
        // intent for callers that follow the extra.
        picturePickManager.putSelectInfo("selected_picture", passInfo);
        intent.putExtra(AlbumSelectUI.KEY_IMG_PASS_INFO, "selected_picture");
        setResult(RESULT_OK, intent);
        finish();
    }
}
