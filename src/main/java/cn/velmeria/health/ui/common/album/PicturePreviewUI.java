/*
 * Full-screen pager over either the current selection (button mode) or one album's images (image
 * mode), where the user checks or unchecks each picture with the action bar's right icon. The pass
 * info comes from PicturePickManager by the key in the intent. Checks are kept in a private copy
 * of the selection and written back only in finishWithType, which stores the pass info under
 * "selected_picture" with type 0 for back or 3 for finish. Tapping a photo slides the action bar
 * and bottom bar off-screen, or back into place.
 */
package cn.velmeria.health.ui.common.album;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.PicturePickManager;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class PicturePreviewUI extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Button mode pages through the pass info's selected paths. Image mode pages through its album
     * images, starting at the tapped grid index.
     */
    public static final int SOURCE_TYPE_BTN = 1;
    public static final int SOURCE_TYPE_IMG = 2;

    private static final String KEY_POSITION        = "key_position";
    private static final String KEY_SOURCE_TYPE     = "key_source_type";

    @FindViewById(R.id.picture_preview_ViewPager)           private PicPreviewViewPager viewPager;
    @FindViewById(R.id.picture_preview_title_container)     private HActionBar actionBar;
    @FindViewById(R.id.picture_preview_finish_click)        private LinearLayout finishClick;
    @FindViewById(R.id.picture_preview_finish_container)    private RelativeLayout finishContainer;
    @FindViewById(R.id.picture_preview_finish_count)        private TextView finishCountText;
    @FindViewById(R.id.picture_preview_finish_tx)           private TextView finishTextView;

    private PicturePreviewAdapter adapter;
    private ImgSelectPassInfo     passInfo;
    /**
     * Indexes whichever list the source type selects; onPageSelected keeps it in step with the
     * pager.
     */
    private int                   position;               //当前位置
    private int                   sourceType;             //数据原类型，1为按钮进入，2为图片进入
    /**
     * A copy, so toggles leave the pass info's selection list unchanged until finishWithType. In
     * button mode that list also backs the pages and the title count, so unchecked pictures stay
     * visible and can be checked again.
     */
    private ArrayList<String>     selectedPaths   = new ArrayList<>(); //已选文件路径集合
    /**
     * The action bar's right button; its selected state shows whether the picture on screen is
     * checked.
     */
    private View                  checkView;
    /**
     * True once toggleActionBar has slid the bars away, false while they are in place.
     */
    private boolean               actionBarVisible = false;

    @HApplication.Manager
    private PicturePickManager picturePickManager;

    public static void startActivity(Activity activity, String passKey, int position, int sourceType) {
        Intent intent = new Intent(activity, PicturePreviewUI.class);
        intent.putExtra(AlbumSelectUI.KEY_IMG_PASS_INFO, passKey);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_SOURCE_TYPE, sourceType);
        activity.startActivityForResult(intent, AlbumSelectUI.REQUEST_CODE_SELECT_IMG);
    }

    //------------------监听器------------------
    private OnPhotoTapListener photoTapListener = new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            toggleActionBar();
        }
    };

    private void toggleActionBar() {
        // Heights are read at tap time, so each bar moves by exactly its own height. For example,
        // a 56-pixel action bar moves from 0 to -56 while the bottom bar moves down by its height,
        // both linearly over 300 ms.
        int bottomHeight  = finishContainer.getHeight();
        int acitonBarHeight = actionBar.getHeight();
        if (actionBarVisible) { //actionId已显示
            actionBarVisible = false;
            ObjectAnimator animator =ObjectAnimator.ofFloat(actionBar, "translationY", -acitonBarHeight, 0);
            animator.setInterpolator(new LinearInterpolator());
            ObjectAnimator bgAnimator =ObjectAnimator.ofFloat(finishContainer, "translationY", bottomHeight, 0);
            bgAnimator.setInterpolator(new LinearInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, bgAnimator);
            set.setDuration(300).start();
        } else { //actionId未显示
            actionBarVisible = true;
            ObjectAnimator animator =ObjectAnimator.ofFloat(actionBar, "translationY", 0, -acitonBarHeight);
            animator.setInterpolator(new LinearInterpolator());
            ObjectAnimator bgAnimator =ObjectAnimator.ofFloat(finishContainer, "translationY", 0, bottomHeight);
            bgAnimator.setInterpolator(new LinearInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, bgAnimator);
            set.setDuration(300).start();
        }
    }

    //------------------生命周期回调------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        ViewInjecter.inject(this);
        // Fetched before setupViewPager, because updateTitle sets this view's selected state.
        checkView  = actionBar.getRightButton();
        readIntentExtras();
        // readIntentExtras has already called finish when the key or pass info is missing;
        // returning skips view setup that needs the pass info.
        if (passInfo == null) {
            return;
        }
        setupViewPager();
        bindListeners();
    }

    private void setupViewPager() {
        adapter            = new PicturePreviewAdapter(getContext(), passInfo, sourceType);
        adapter.setOnPhotoTapListener(photoTapListener);
        viewPager.setAdapter(adapter);
        // The start page is set here and the title and finish bar are filled once. Later page
        // changes refresh the title through onPageSelected.
        viewPager.setCurrentItem(position);
        updateTitle();
        updateFinishState();
    }

    //------------------监听器------------------
    private void bindListeners() {
        //设置监听器
        finishClick.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
                    @Override
                    public boolean onActionBarClickListener(int actionId) {
                        if (actionId == HActionBar.FUNCTION_BACK) {
                            finishWithType(0);
                        } else if (actionId == HActionBar.FUNCTION_RIGHT_ICON) {
                            toggleSelection();
                        }
                        return false;
                    }
                }
        );
    }

    private void readIntentExtras() {
        String passKey = getIntent().getStringExtra(AlbumSelectUI.KEY_IMG_PASS_INFO);
        // A missing key or a missing stored pass info closes the screen without a result.
        if (TextUtils.isEmpty(passKey)) {
            finish();
            return;
        }

        passInfo = picturePickManager.getSelectInfo(passKey);
        if (passInfo == null) {
            finish();
            return;
        }

        position           = getIntent().getIntExtra(KEY_POSITION, 0);
        // Defaults to position 0 and button mode when the extras are absent.
        sourceType         = getIntent().getIntExtra(KEY_SOURCE_TYPE, SOURCE_TYPE_BTN);
        selectedPaths = new ArrayList<>(passInfo.getSelectedImagePaths());
    }

    //------------------完成点击刷新------------------
    private void updateFinishState() {
        // Counts the private copy, so the bar follows checks made on this screen. For example, 0
        // hides the count, greys the finish text and disables finish, while 4 shows the count
        // formatted with 4.
        int visibility;
        int colorTo;
        int count = selectedPaths.size();
        boolean status;
        if (count > 0) {
            colorTo = getResources().getColor(R.color.common_action_bar_bg);
            visibility = View.VISIBLE;
            status = true;
        } else {
            visibility = View.GONE;
            colorTo = getResources().getColor(R.color.appointment_condition_title);
            status = false;
        }
        finishCountText.setVisibility(visibility);
        finishTextView.setTextColor(colorTo);
        finishClick.setEnabled(status);
        finishCountText.setText(getString(R.string.item_card_package_health_gold, count));
    }

    //------------------刷新标题------------------
    private void updateTitle() {
        String actionTitle;
        // In button mode the total is the number of paths selected on entry, which stays fixed
        // while checks change.
        int selectedCount = passInfo.getSelectedImagePaths().size();
        if (sourceType == SOURCE_TYPE_IMG) {
            actionTitle = getString(R.string.img_preview_position, position + 1, passInfo.getAlbumImgs().size());
            // Example in image mode: position 2 of 12 album images gives a title formatted with 3
            // and 12. The icon is checked if that file's path is in the private copy.
            String filePath = passInfo.getAlbumImgs().get(position).getFilePath();
            if (selectedPaths.contains(filePath)) {
                checkView.setSelected(true);
            } else {
                checkView.setSelected(false);
            }
        } else {
            String selectImgUrl = passInfo.getSelectedImagePaths().get(position);
            if (selectedPaths.contains(selectImgUrl)) {
                checkView.setSelected(true);
            } else {
                checkView.setSelected(false);
            }
            actionTitle = getString(R.string.img_preview_position, position + 1, selectedCount);
        }
        actionBar.setTitleText(actionTitle);
    }

    private void finishWithType(int type) {
        Intent intent = new Intent();
        // The pass info's selection is replaced only here, so CameraRollUI sees this screen's
        // checks in the returned pass info.
        passInfo.setSelectedImagePaths(selectedPaths);
        adapter.notifyDataSetChanged();
        passInfo.setType(type);
        // Stored under "selected_picture", and that key is also put into the result, which
        // CameraRollUI reads from the extra.
        picturePickManager.putSelectInfo("selected_picture", passInfo);
        intent.putExtra(AlbumSelectUI.KEY_IMG_PASS_INFO, "selected_picture");
        setResult(RESULT_OK, intent);
        finish();
    }

    //------------------OnClick监听------------------
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture_preview_finish_click) {
            finishWithType(3);
        }
    }

    private void toggleSelection() {
        //图片路径
        String imgPath;
        if (sourceType == SOURCE_TYPE_BTN) { //按钮进入
            // Picks the path by the same rule as updateTitle, so the toggle applies to the picture
            // on screen.
            imgPath = passInfo.getSelectedImagePaths().get(position);
        } else {
            imgPath = passInfo.getAlbumImgs().get(position).getFilePath();
        }

        //选择/取消
        if (selectedPaths.contains(imgPath)) {
            selectedPaths.remove(imgPath);
            checkView.setSelected(false);
        } else {
            int maxCount = passInfo.getMaxCount();
            // Adding is refused at the limit: with a max of 9 and 9 checked, the dialog shows and
            // nothing is added. Removing is always allowed, and a max of 0 blocks every addition.
            if (selectedPaths.size() >= maxCount) {
                showMaxCountDialog();
            } else {
                selectedPaths.add(imgPath);
                checkView.setSelected(true);
            }
        }
        // Refreshed after every toggle, including a refused add where the count stays the same.
        updateFinishState();
    }

    /**
     * 提示达到最大选中数量
     */
    private void showMaxCountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.reach_max_count_dialog_msg, passInfo.getMaxCount()));
        builder.setPositiveButton(R.string.interview_i_know, null);
        builder.show();
    }

    //------------------回退------------------
    @Override
    public void onBackPressed() {
        // Back exits with type 0 but still writes the private copy, so checks made here are kept
        // in the returned selection.
        finishWithType(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The field is updated first because updateTitle reads it to pick the path and the title
        // number.
        this.position = position;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
