/*
 * A full-screen pager over local image files, whose paths arrive as the picpaths extra, opened at
 * the defaultindex page. getPicCount, getView, destroyView and getPageImageView override the base
 * class's pager hooks. This class keeps the top bar in step: its title shows position/count. When
 * the delete extra is set, its right text deletes the current file, posts a message with the
 * removed index, and either reselects a page or closes when none remain. A single tap shows or
 * hides the bar.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.ImageViewTouch;
import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.util.FileUtil;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;

/**
 * 通用图片查看页面 
 */
public class CommonPicBrowseUI extends BasePicBrowseUI implements HActionBar.OnActionBarClickListerner{

	public static final String EXTRA_DATA_IS_SHOW_DELETE = "cn.velmeria.health.ui.extra_data_is_show_delete";
	
	private int currentIndex;
	private HActionBar topBar;
	
	private ArrayList<String> picPaths;
	/**
	 * Image views of the pages currently built, keyed by position. Filled in getView and cleared
	 * in destroyView.
	 */
	private SparseArray<ImageViewTouch> pageViews = new SparseArray<ImageViewTouch>(4);
	Bitmap placeholderBitmap;
	/**
	 * Updated in onPageSelected; the delete action removes the path at this index.
	 */
	private int currentPage = 0; //当前页index
	private boolean showDelete = false;
	
	@Override
	protected void onInitialize(Bundle savedInstanceState, ViewGroup contentView) {
		contentView.addView(getLayoutInflater().inflate(R.layout.layout_common_pic_browse_topbar, null), -1, -2);
		initViews();
		bindListeners();
		initAdapter();
		// Opens at defaultindex. setSelection does nothing while the base has no pager adapter.
		setSelection(currentIndex);
	}
	
	private void initViews(){
		Intent intent = getIntent();
		picPaths = intent.getStringArrayListExtra("picpaths");
		currentIndex = intent.getIntExtra("defaultindex", 0);
		showDelete = intent.getBooleanExtra(EXTRA_DATA_IS_SHOW_DELETE, false);
		
		try {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_default_pic);
		} catch (OutOfMemoryError e) {
			finish();
		}
	}
	
	private void bindListeners(){
		topBar = (HActionBar) findViewById(R.id.layout_common_pic_browse_topbar);
		
		// The delete action stays only when the caller asked for it through
		// EXTRA_DATA_IS_SHOW_DELETE.
		if (!showDelete) {
			topBar.removeFunction(HActionBar.FUNCTION_RIGHT_TEXT); // 删除按钮
		}
	}
	
	private void initAdapter(){
		topBar.setOnActionBarClickListerner(this);
	}
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	@Override
	public boolean onActionBarClickListener(int id) {
		switch (id) {
		case HActionBar.FUNCTION_RIGHT_TEXT: // 删除
			// remove returns the removed path, which is then deleted from storage. The adapter is
			// told right away so the pager drops that page.
			FileUtil.delete(picPaths.remove(currentPage));
			getPagerAdapter().notifyDataSetChanged();
			// 通知图片数量变化
			Message m = new Message();
			m.arg1 = currentPage;
			m.what = 10;
			MessageSender.sendMessage(m);
			if (picPaths.size() == 0) {
				finish();
			} else {
				// Choosing the page after removal: the first page stays at 0. If the removed page
				// was last, its index now equals the new size, so the new last page is chosen; for
				// example, deleting page 2 of 3 leaves size 2 and selects 1. Otherwise the same
				// index now holds the next picture.
				int currentHandleIndex = (currentPage == 0) ? 0 : (currentPage == picPaths.size() ? picPaths.size() - 1 : currentPage);
				setSelection(currentHandleIndex);
			}
			break;
		case HActionBar.FUNCTION_BACK: // 返回
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onPageSelected(int position, int id) {
		super.onPageSelected(position, id);
		if (getPicCount() >= 1) {
			topBar.addFunction(HActionBar.FUNCTION_RIGHT_IMAGE);
			// The title is 1-based: position 0 of 3 shows 1/3.
			topBar.setTitleText(position + 1 + "/" + getPicCount());
		} else {
			topBar.removeFunction(HActionBar.FUNCTION_RIGHT_IMAGE);
		}
		this.currentPage = position;
	}

	public void setSelection(final int index) {
		if (getPagerAdapter() != null) {
			if (getPicCount() >= 1) {
				topBar.addFunction(HActionBar.FUNCTION_RIGHT_IMAGE);
				topBar.setTitleText(index + 1 + "/" + getPicCount());
			} else {
				topBar.removeFunction(HActionBar.FUNCTION_RIGHT_IMAGE);
			}
			getPicBrowseViewPager().setCurrentItem(index);
		}
	}
	
	@Override
	protected void onSingleTapConfirmed() {
		if (topBar.getVisibility() == View.VISIBLE) {
			topBar.setVisibility(View.GONE);
		} else {
			topBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getPicCount() {
		return picPaths.size();
	}
	
	@Override
	public View getView(final int position, View convertView,ViewGroup container) {
		View rootView = new RelativeLayout(this);
		ImageViewTouch imageView = new ImageViewTouch(this);	
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setFocusableInTouchMode(true);
		((ViewGroup) rootView).addView(imageView);
		String path = picPaths.get(position);   // 图片本地路径
		// The path goes on the view's tag and, with the view, to ImgLoader, so the loader can fill
		// this view with the local file.
		imageView.setTag(path);
	
		ImgLoader.getInstance().loadLocalImg(new LocalImageCallback(this, path,imageView));
		
		pageViews.put(position, imageView);
		return rootView;
	}
	
	@Override
	public void destroyView(int position,View convertView) {
		pageViews.remove(position);
	}
	@Override
	public ImageViewTouch getPageImageView(int position) {
		return pageViews.get(position);
	}
}
