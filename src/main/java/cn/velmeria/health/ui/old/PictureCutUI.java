/*
 * Lets the user pan and pinch-zoom a picture under a fixed square crop area, 200dp on each side
 * and centred on the screen, then returns that area as JPEG bytes. onCreate records the screen
 * size and decodes the file named by the path extra on a background thread. It then posts back to
 * show a copy scaled so its shorter side equals the screen width. Touches edit currentMatrix
 * directly. When the last finger lifts, adjustImageBounds works out how far to move the image so
 * it covers the crop square again, and animateToBounds steps the matrix there frame by frame. The
 * flags isAnimating, imageLoading and waitingForResume decide when touches and action bar clicks
 * are ignored.
 */
package cn.velmeria.health.ui.old;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.customView.HActionBar;

import java.io.ByteArrayOutputStream;

public class PictureCutUI extends BaseActivity implements View.OnTouchListener,
		HActionBar.OnActionBarClickListener {
	/**
	 * A null or empty value makes the activity finish without showing anything.
	 */
	public static final String PATH_STRING = "path";

	/**
	 * DRAG starts on the first finger down. ZOOM starts when a second finger lands more than 10 px
	 * away. NONE is set when one of several fingers lifts, so the remaining finger does not drag
	 * the image.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	/**
	 * currentMatrix is the working matrix written to the view. savedMatrix is a snapshot at the
	 * start of a gesture, and each zoom step is recomputed from it so scales do not compound.
	 */
	private Matrix currentMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private int mode = MODE_NONE;

	private PointF initialOffset = new PointF();
	/**
	 * Holds the image's translation as read from the matrix; the bounce animation moves it step by
	 * step.
	 */
	private PointF imageOffset = new PointF();
	/** -1 until the first touch measures it; 0 for a window without a status bar. */
	private float statusBarHeight = -1;

	/**
	 * Starts true so every touch is ignored until onTouch has measured the status bar, also when
	 * that height is zero.
	 */
	private boolean isAnimating = true;
	/**
	 * Cleared in onResume and set again on the first touch. Action bar clicks are ignored only
	 * while both this and isAnimating are true, for example during a bounce after that first
	 * touch.
	 */
	private boolean waitingForResume = true;
	private long lastFrameTime;
	/**
	 * Stays true until the decoded image has been handed to setupImage; until then touches and
	 * action bar clicks are ignored.
	 */
	private boolean imageLoading = true;

	private ImageView imageView;
	private ImageView backgroundView; // 装饰图片
	private HActionBar actionBar;
	private long remainingTime;
	/**
	 * The finger distance when the second finger went down; zoom scale is the current distance
	 * divided by this.
	 */
	private float oldSpacing = 1f;
	private PointF lastTouchPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Copies of the view's image matrix taken in setupImage; the second one is post-scaled by 2.
	 */
	Matrix originalMatrix;
	Matrix doubleSizeMatrix;
	private float currentScale;
	/**
	 * Equals the current scale, or 1 when the current scale is below 1; the animation grows
	 * currentScale up to it.
	 */
	private float targetScale;
	private float imageWidth;
	private float imageHeight;
	private float scaledWidth;
	private float scaledHeight;
	/**
	 * offsetX/offsetY are the distances still to travel during the bounce, while targetX/targetY
	 * are the final translation that the last frame snaps to.
	 */
	private float offsetY;
	private float targetY;
	private float offsetX;
	private float targetX;
	private int screenWidth;
	/**
	 * Reduced by the status bar height on the first touch; it is used to centre the crop square
	 * vertically.
	 */
	private int screenHeight = 0;
	private Handler handler;

	/**
	 * One twentieth of the screen width, e.g. 54 px on a 1080 px wide screen, and it is the base
	 * per-frame step of the bounce.
	 */
	private static int stepSize;
	private float scaleStep;

	private int stepX;
	private int stepY;

	/**
	 * Replaced by its scaled copy in setupImage and recycled in onDestroy.
	 */
	private Bitmap sourceBitmap = null;

	/**
	 * The side of the crop square in pixels.
	 */
	private float cropSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_cut);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Created on the main thread so the decoding thread can post back to it. It is set to null
		// once the image is shown, and the animation posts through getHandler() instead.
		handler = new Handler();
		initViews();
		initCropSize();
		loadImage();
	}

	public void loadImage() {
		new Thread() {
			@Override
			public void run() {
				final String path = getIntent().getStringExtra(PATH_STRING);
				if (path == null || path.equals("")) {
					finish();
					return;
				}
				// May be null; setupImage checks for that and finishes.
				sourceBitmap = BitmapUtils.decodeFitScreenFile(path);

				handler.post(new Runnable() {
					@Override
					public void run() {
						setupImage(path);
						// Cleared even when setupImage has called finish.
						imageLoading = false;
						handler = null;
					}
				});
			}
		}.start();
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.IpActionBar);
		imageView = (ImageView) findViewById(R.id.share_two);
		backgroundView = (ImageView) findViewById(R.id.back_ground);
		imageView.setOnTouchListener(this);
		actionBar.setOnActionBarClickListener(this);
	}

	private void initCropSize() {
		cropSize = ScreenUtils.dpToPx(this, 200);
	}

	/**
	 * The bitmap is set on the view before initMatrices, so the matrices copy the view's matrix
	 * for this image.
	 */
	private void setupImage(String path) {
		if (sourceBitmap == null) {
			finish();
			return;
		}
		sourceBitmap = scaleBitmapToScreen(sourceBitmap);
		if (sourceBitmap == null) {
			finish();
			return;
		}

		imageView.setImageBitmap(sourceBitmap);

		initMatrices();

		imageWidth = (float) sourceBitmap.getWidth();
		imageHeight = (float) sourceBitmap.getHeight();
		// Centres the image, e.g. a 1080x1440 image on a 1080x1920 screen gives (0, 240).
		initialOffset.set((screenWidth - imageWidth) / 2,
				(screenHeight - imageHeight) / 2);

		stepSize = screenWidth / 20;
	}

	@Override
	protected void onDestroy() {
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		waitingForResume = false;
	}

	/**
	 * 双指触控点间距离
	 */
	public float spacing(MotionEvent event) {
		// Needs at least two pointers and uses pointers 0 and 1.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onActionBarClickListener(int action) {

		if (isAnimating && waitingForResume) {
			return false;
		}
		if (imageLoading) {
			return false;
		}

		if (action == HActionBar.FUNCTION_RIGHT_TEXT) {
			try {
				// The result uses code 3 with the bytes under "data". Any failure shows a toast,
				// and the finally block closes the activity in every case.
				byte[] bytes = takeScreenShot(imageView);
				if (bytes != null) {
					Intent intent = new Intent();
					intent.putExtra("data", bytes);
					setResult(3, intent);
				} else {
					Toast.makeText(
							this,
							getString(R.string.photo_cut_failed),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this,
						getString(R.string.photo_cut_failed),
						Toast.LENGTH_SHORT).show();
			} finally {
				finish();
			}
		} else if (action == HActionBar.FUNCTION_BACK) {
			finish();
		}
		// Always returns false, including for handled actions.
		return false;
	}

	/**
	 * 获取ImageView中的Image在屏幕上显示的参数
	 */
	private void readImageMatrix() {
		float[] matrixValue = new float[9];
		currentMatrix.set(imageView.getImageMatrix());
		currentMatrix.getValues(matrixValue);
		currentScale = matrixValue[Matrix.MSCALE_X];
		targetScale = currentScale;
		imageOffset.x = matrixValue[Matrix.MTRANS_X];
		imageOffset.y = matrixValue[Matrix.MTRANS_Y];
		scaledWidth = matrixValue[Matrix.MSCALE_X] * imageWidth;
		scaledHeight = matrixValue[Matrix.MSCALE_Y] * imageHeight;
		if (matrixValue[Matrix.MSCALE_X] < 1) // 当scale小于1:1时,重置为1:1
		{
			targetScale = 1;
		}
	}

	/**
	 * 判断image是否脱离了剪裁区域 并做出相应动画调整
	 */
	private void adjustImageBounds() {
		// Uses scaled sizes at the current scale, not at targetScale.
		readImageMatrix();
		// With a 1080 px screen and a 600 px crop, imageMinX is 240. An image whose left edge sits
		// at x=300 gets offsetX = -60.
		float imageMinX = (screenWidth - cropSize) / 2;
		float imageMinY = (screenHeight - cropSize) / 2;
		if (imageOffset.x <= imageMinX && imageOffset.x + scaledWidth >= screenWidth - imageMinX
				&& imageOffset.y <= imageMinY && imageOffset.y + scaledHeight >= screenHeight - imageMinY) {
			// Returning here starts no animation and leaves isAnimating unchanged.
			return; // 图像水平和垂直方向都未脱离剪裁区域,不做动画
		}
		if (imageOffset.y >= imageMinY) { // 图像上边脱离剪裁区域
			offsetY = imageMinY - imageOffset.y;
		} else if (imageOffset.y + scaledHeight < imageMinY + cropSize) { // 图像下边脱离剪裁区域
			// Compares the crop with the image's smaller scaled side, on both axes.
			if (cropSize <= Math.min(scaledWidth, scaledHeight)) { // 当剪裁区不大于scale后的图像大小时
				offsetY = imageMinY + cropSize - (imageOffset.y + scaledHeight);
			} else {
				offsetY = imageMinY - imageOffset.y; // 当剪裁区大于scale后的图像时,对齐剪裁区上边
			}
		} else {
			offsetY = 0;
		}
		if (imageOffset.x >= imageMinX) { // 图像左边脱离剪裁区域
			offsetX = imageMinX - imageOffset.x;
		} else if (imageOffset.x + scaledWidth < imageMinX + cropSize) { // 图像右边脱离剪裁区域
			if (cropSize <= Math.min(scaledWidth, scaledHeight)) { // 当剪裁区不大于scale后的图像大小时
				offsetX = imageMinX + cropSize - (imageOffset.x + scaledWidth);
			} else {
				offsetX = imageMinX - imageOffset.x; // 当剪裁区大于scale后的图像时,对齐剪裁区左边
			}
		} else {
			offsetX = 0;
		}
		targetX = imageOffset.x + offsetX; // 动画后的偏移目标位置
		targetY = imageOffset.y + offsetY;
		animateToBounds();
	}

	/**
	 * 回弹动画
	 */
	private void animateToBounds() {
		// Steps start at stepSize with the sign of offsetX. During the first 20 ms by wall clock,
		// each frame adds 0.01 to the scale step and 5 px to both position steps.
		if (isAnimating) { // 检测是否正在动画
			return;
		}
		isAnimating = true;
		remainingTime = 20;
		lastFrameTime = System.currentTimeMillis();
		scaleStep = 0.05f;
		if (offsetX > 0) { // 向右偏移
			stepX = stepSize;
		} else { // 向左偏移
			stepX = -stepSize;
		}
		// 根据斜率向上或向下偏移
		if (offsetY > 0) { // 由上向下移动
			if (Math.abs(offsetX) < stepSize * 2) { // 水平方向移动距离过小,将垂直移动速度设置为与水平一致,即45度
				stepY = stepSize;
			} else {
				// The cast truncates the slope before multiplying, e.g. offsetY 300 and offsetX
				// 200 give 1.5, then 1, so stepY equals stepSize. It is then clamped to between
				// half and twice stepSize.
				stepY = (int) Math.abs(offsetY / offsetX) * stepSize;
			}
			if (stepY < stepSize / 2) { // 控制最小移动速度
				stepY = stepSize / 2;
			}
			if (stepY > stepSize * 2) { // 控制最大移动速度
				stepY = stepSize * 2;
			}
		} else // 垂直由下向上移动
		{
			if (Math.abs(offsetX) < stepSize * 2) { // 水平移动距离过小
				stepY = -stepSize;
			} else {
				// Same truncated slope as the downward case, negated for upward movement.
				stepY = -(int) Math.abs(offsetY / offsetX) * stepSize;
			}
			if (stepY > -stepSize / 2) { // 控制最小移动速度
				stepY = -stepSize / 2;
			}
			if (stepY < -stepSize * 2) { // 控制最大移动速度
				stepY = -stepSize * 2;
			}
		}

		// 动画主线程
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				long nowTime = System.currentTimeMillis();
				// remainingTime drops by the real time between frames, so step growth stops after
				// 20 ms whatever the frame rate.
				remainingTime -= (nowTime - lastFrameTime);
				if (remainingTime > 0) {
					scaleStep += 0.01f;
					stepX += 5;
					stepY += 5;
				}
				// Keeps stepping while either axis is still more than one step away or the scale
				// is below target. Otherwise it snaps exactly to targetX, targetY and targetScale,
				// which absorbs the last partial step.
				if (Math.abs(offsetX) > Math.abs(stepX)
						|| Math.abs(offsetY) > Math.abs(stepY)
						|| currentScale < targetScale) { // 进行位置和scale的改变动画
					float[] value = new float[9];
					currentMatrix.getValues(value);
					if (Math.abs(offsetX) > Math.abs(stepX)) { // x轴偏移
						offsetX -= stepX;
						imageOffset.x += stepX;
						value[Matrix.MTRANS_X] = imageOffset.x;
					}
					if (Math.abs(offsetY) > Math.abs(stepY)) { // y轴偏移
						offsetY -= stepY;
						imageOffset.y += stepY;
						value[Matrix.MTRANS_Y] = imageOffset.y;
					}
					if (currentScale < targetScale) { // scale改变大小
						currentScale += scaleStep;
						value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = currentScale;
					}
					currentMatrix.setValues(value);
					imageView.setImageMatrix(currentMatrix);
					// Reposts this runnable so the next frame runs on a later pass of the message
					// queue.
					getHandler().post(this); // 递归调用
					lastFrameTime = System.currentTimeMillis();
				} else // 直接定在目标位置
				{
					float[] value = new float[9];
					currentMatrix.getValues(value);
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = targetScale;
					value[Matrix.MTRANS_X] = targetX;
					value[Matrix.MTRANS_Y] = targetY;
					currentMatrix.setValues(value);
					imageView.setImageMatrix(currentMatrix);
					// Lets touches through again.
					isAnimating = false;
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 获取状态栏高度
		if (statusBarHeight == -1 && screenHeight != 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
			screenHeight = (int) (screenHeight - statusBarHeight);
			isAnimating = false;
			waitingForResume = true;

		}
		if (isAnimating) {
			return true;
		}
		if (imageLoading) {
			return true;
		}
		ImageView view = (ImageView) v;

		// ACTION_MASK strips the pointer index bits, so the pointer down and up cases match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 手指压下屏幕
			currentMatrix.set(view.getImageMatrix());
			savedMatrix.set(currentMatrix);
			lastTouchPoint.set(event.getX(), event.getY());
			// The image matrix only takes effect in MATRIX scale type.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上已经有一个点被按住，这时再按另一点
			// 计算两个手指间的距离
			oldSpacing = spacing(event);
			// 如果距离大于10才算多点触控
			if (oldSpacing > 10f) {
				savedMatrix.set(currentMatrix);
				midPoint(midPoint, event);
				mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP: // 最后一个手指离开屏幕
			// A finger lift starts the bounce back over the crop area.
			adjustImageBounds(); // 图片位移动画
			break;
		case MotionEvent.ACTION_POINTER_UP: // 有手指离开屏幕，但屏幕上还有触点(手指)
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) { // 拖拽模式
				// Only the change since the last event is applied, because lastTouchPoint is
				// updated after each move.
				float xOffset = event.getX() - lastTouchPoint.x;
				float yOffset = event.getY() - lastTouchPoint.y;
				currentMatrix.postTranslate(xOffset, yOffset); // 移动图片
				lastTouchPoint.x = event.getX();
				lastTouchPoint.y = event.getY();
				view.setImageMatrix(currentMatrix); // 设置imageview的image属性
			} else if (mode == MODE_ZOOM) { // 缩放模式
				float newSpacing = spacing(event);
				if (newSpacing > 10f) {
					// Measured from the gesture's start, e.g. fingers 200 px apart that move to
					// 300 px give 1.5, applied to savedMatrix.
					float scale = newSpacing / oldSpacing;
					float[] xiangqin = new float[9];
					currentMatrix.set(savedMatrix);
					currentMatrix.postScale(scale, scale, midPoint.x,
							midPoint.y);
					currentMatrix.getValues(xiangqin);
					// Zoom is capped at 2x, about the pinch midpoint, keeping the pan.
					if (xiangqin[Matrix.MSCALE_X] > 2f) {
						currentMatrix.postScale(2 / xiangqin[Matrix.MSCALE_X], 2 / xiangqin[Matrix.MSCALE_X], midPoint.x, midPoint.y);
					}
					currentMatrix.getValues(xiangqin);
					// When the capped scale reads exactly 2 and the fingers are still spreading,
					// this event leaves the view unchanged.
					if (xiangqin[Matrix.MSCALE_X] == 2 && scale > 1) {
						break;
					}
					imageView.setImageMatrix(currentMatrix);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL: // 系统取消触控事件
			// A cancelled gesture bounces back just like a lift.
			adjustImageBounds(); // 位移动画
			break;
		}
		return true;
	}

	/**
	 * 设置原始比例及双倍比例的两个Matrix
	 */
	private void initMatrices() {
		originalMatrix = new Matrix();
		doubleSizeMatrix = new Matrix();
		originalMatrix.set(imageView.getImageMatrix());
		doubleSizeMatrix.set(imageView.getImageMatrix());
		doubleSizeMatrix.postScale(2, 2);
	}

	/**
	 * 两点的中点
	 */
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// The pivot for pinch zoom, averaged from pointers 0 and 1.
		point.set(x / 2, y / 2);
	}

	public byte[] takeScreenShot(View view) throws Exception {
		// 设置是否可以进行绘图缓存
		if (view.willNotCacheDrawing()) {
			view.setWillNotCacheDrawing(false);
		}
		// 如果绘图缓存无法，强制构建绘图缓存
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		// 设置触控焦点为当前视图
		MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
		// This synthetic down at (0,0) also goes through this activity's onTouch listener.
		view.dispatchTouchEvent(motionEvent);
		motionEvent.recycle();
		// 返回缓存的图片
		Bitmap srcBitmap = view.getDrawingCache();
		if (srcBitmap == null) {
			return null;
		}

		//传入的DrawableBitmap如果很大，这里会报OOM，需要捕获掉
		Bitmap bitmap = null;
		try {
			// With a 1080 px width and 200dp equal to 600 px, the crop starts at x=240. The y
			// position uses screenHeight, which excludes the status bar once it has been measured.
			bitmap = Bitmap.createBitmap(
					srcBitmap,
					(int) ((screenWidth - ScreenUtils.dpToPx(this, 200)) / 2),
					(int) ((screenHeight - ScreenUtils.dpToPx(this, 200)) / 2),
					ScreenUtils.dpToPxInt(this, 200),
					ScreenUtils.dpToPxInt(this, 200));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		view.setDrawingCacheEnabled(false);
		if(bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
		// JPEG at quality 60.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bmpStream);
		return bmpStream.toByteArray();
	}

	/**
	 * 根据屏幕缩放图片
	 * <p>
	 * 缩放后图片较短边与屏幕宽度相同
	 * </p>
	 */
	private Bitmap scaleBitmapToScreen(Bitmap sourceBitmap) {
		if (sourceBitmap == null) {
			return null;
		}
		// The shorter side is scaled to the screen width, e.g. 1500x2000 on a 1080 px screen uses
		// scale 0.72 and gives 1080x1440. On OutOfMemoryError it returns null.
		int width = sourceBitmap.getWidth() > sourceBitmap.getHeight() ? sourceBitmap
				.getHeight() : sourceBitmap.getWidth();
		float scale = (float) screenWidth / (float) width;

		Matrix m = new Matrix();
		m.postScale(scale, scale); // 设置缩放比例
		Bitmap scaledBitmap = null;
		try {
			// 建立缩放后的新bitmap
			scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return scaledBitmap;
	}
}
