/*
 * Lets the user pan and pinch-zoom a picture behind a fixed square crop frame, then returns the
 * framed area as JPEG bytes. onCreate measures the screen, adds the frame view and starts
 * LoadImageThread; setupImage rescales sourceBitmap so its shorter side matches the screen width
 * and sets the animation step. onTouch drags or zooms by editing currentMatrix, capping the scale
 * at 2x, and on release adjustToBounds works out the offsets that would keep the crop square
 * covered and starts BoundAnimationRunnable. The animating, paused and loading flags gate both
 * touch and action-bar input, and saving cuts the central 200dp square from the view's drawing
 * cache.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.util.common.ScreenUtils;

import java.io.ByteArrayOutputStream;

/**
 * 图片剪切
 */
public class PictureCutUI extends BaseActivity implements View.OnTouchListener, HActionBar.OnActionBarClickListerner {

	public static final String PATH_STRING = "path";

	/** 初始状态  */
	private static final int MODE_NONE = 0; // 初始状态
	/** 拖动  */
	private static final int MODE_DRAG = 1; // 拖动
	/** 缩放  */
	private static final int MODE_ZOOM = 2; // 缩放

	/** 显示区域  */
	ImageView pictureView;
	private LinearLayout cutContainer;
	private ImageView cropFrame;

	private int screenWidth;

	/**
	 * Size of the bitmap after scaleBitmap, in bitmap pixels.
	 */
	private float bitmapWidth;
	private float bitmapHeight;
	/**
	 * On-screen size of the image at the current matrix scale, refreshed by updateMatrixValues.
	 */
	private float scaledWidth;
	private float scaledHeight;
	/** 剪切框大小200dp  */
	private float cropSize;

	Handler handler;

	/** 横向步长  */
	private static int moveStep;

	/** 自定义的顶部操作条  */
	private HActionBar actionBar;

	/** 当前图片矩阵  */
	Matrix currentMatrix = new Matrix();
	/** 初始图片矩阵  */
	private Matrix startMatrix = new Matrix();
	/** 放大一倍的矩阵  */
	private Matrix doubleMatrix;
	private Matrix baseMatrix;

	/**
	 * MODE_DRAG is set on the first finger down, and MODE_ZOOM only when a second finger lands
	 * more than 10px away.
	 */
	private int touchMode = MODE_NONE;

	private PointF centeredPosition = new PointF();
	PointF imagePosition = new PointF();  // 图片位置

	/** 状态栏偏移，-1 表示尚未校准（无状态栏的窗口校准为 0）  */
	private float statusBarOffset = -1;
	
	/**
	 * Starts true so the action bar is refused until onResume clears paused; the first onTouch
	 * sets it false as part of status-bar calibration.
	 */
	boolean animating = true;
	private boolean paused = true;
	boolean loading = true;
	/**
	 * startBoundAnimation sets this to 20 and damping to 0.05 for BoundAnimationRunnable.
	 */
	long animDelay;
	float damping; // 减速度 (0-1)

	long lastActionTime = 0;

	/**
	 * Signed pixels per animation step; stepX is always plus or minus moveStep, and stepY is
	 * clamped to between half and twice moveStep.
	 */
	int stepX;
	int stepY;
	/**
	 * Destination translation computed by adjustToBounds as imagePosition plus offset.
	 */
	float targetX;
	float targetY;
	float offsetX;
	float offsetY;
	/**
	 * Both take the matrix X scale; minScale is raised to 1 when that scale is below 1.
	 */
	float currentScale;
	float minScale;

	private PointF startPoint = new PointF();
	private PointF zoomCenter = new PointF();

	/**
	 * Finger spacing when the second finger went down; during a pinch the scale is the current
	 * spacing divided by this.
	 */
	private float oldDistance = 1f;

	/**
	 * Reduced by the status-bar height on the first touch, so that later crop positions are
	 * measured inside the visible window.
	 */
	private int screenHeight = 0;

	/**
	 * setupImage finishes the activity when this is null or cannot be scaled; onDestroy recycles
	 * it.
	 */
	Bitmap sourceBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_cut);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		handler = new Handler();
		initViews();
		initCropFrame();
		loadImage();
	}

	/**
	 * 载入源图片
	 */
	public void loadImage() {
		LoadImageThread loadPicThread = new LoadImageThread(this);
		loadPicThread.start();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.IpActionBar);
		pictureView = (ImageView) findViewById(R.id.share_two);
		cutContainer = (LinearLayout) findViewById(R.id.share_three);
		pictureView.setOnTouchListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}

	/**
	 * 初始化剪切框
	 */
	private void initCropFrame() {
		// The frame view is sized to the shorter screen side, while cropSize, which bounds checks
		// use, is fixed at 200dp.
		int min = screenWidth < screenHeight ? screenWidth : screenHeight;
		cropFrame = new ImageView(getApplicationContext());
		cropFrame.setBackgroundResource(R.drawable.standard);
		cropSize = ScreenUtils.dpToPx(this, 200);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(min, min);
		cropFrame.setLayoutParams(p);
		cutContainer.addView(cropFrame);
	}

	/**
	 * 初始化矩阵
	 */
	final void setupImage(String path) {
		if (sourceBitmap == null) {
			finish();
		} else {
			// 缩放图片
			sourceBitmap = scaleBitmap(sourceBitmap);
			// scaleBitmap returns null when it runs out of memory.
			if (sourceBitmap == null) {
				finish();
			} else {
				pictureView.setImageBitmap(sourceBitmap);
				// Must follow setImageBitmap so that the snapshots reflect how the view fits the
				// new bitmap.
				initMatrices();

				bitmapWidth = sourceBitmap.getWidth();
				bitmapHeight = sourceBitmap.getHeight();
				// 以屏幕中心为缩放的原点位置
				centeredPosition.set((screenWidth - bitmapWidth) / 2, (screenHeight - bitmapHeight) / 2);
				// For a 1080px-wide screen each animation step is 54px.
				moveStep = screenWidth / 20;
			}
		}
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
		paused = false;
	}

	/**
	 * 2点的距离公式
	 */
	@SuppressLint("FloatMath")
	public float spacing(MotionEvent event) {
		// Needs two pointers; it is only called on a second finger down and in zoom mode. Fingers
		// 30px apart on x and 40px apart on y give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		// 拒绝处理按钮事件
		if (animating && paused || loading) {
			// The guard reads as (animating && paused) || loading, so nothing is handled while
			// loading, and a running animation blocks input only while paused.
			return false;
		}
		switch (id) {
		// 保存照片
		case HActionBar.FUNCTION_RIGHT_TEXT:
			try {
				// The finally block closes the screen whatever happens; result code 3 with the
				// bytes under "data" is set only when the cut succeeds.
				byte[] bytes = takeScreenShot(pictureView);
				if (bytes != null) {
					Intent mIntent = new Intent();
					mIntent.putExtra("data", bytes);
					setResult(3, mIntent);
				} else {
					Toast.makeText(this, getString(R.string.photo_cut_failed), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.photo_cut_failed), Toast.LENGTH_SHORT).show();
			} finally {
				finish();
			}
			break;

		case HActionBar.FUNCTION_BACK:
			finish();
			break;
		default:
			break;
		}
		// Every id returns false.
		return false;
	}

	/**
	 * 获取当前的一些数据
	 */
	private void updateMatrixValues() {
		float[] values = new float[9];
		// Reads the matrix the view is drawing with, not the last one built in onTouch.
		currentMatrix.set(pictureView.getImageMatrix());
		currentMatrix.getValues(values);
		currentScale = values[Matrix.MSCALE_X];
		minScale = values[Matrix.MSCALE_X];
		imagePosition.x = values[Matrix.MTRANS_X];
		imagePosition.y = values[Matrix.MTRANS_Y];
		scaledWidth = values[Matrix.MSCALE_X] * bitmapWidth;
		scaledHeight = values[Matrix.MSCALE_Y] * bitmapHeight;
		// 图片不小于屏幕
		if (values[Matrix.MSCALE_X] < 1) {
			minScale = 1;
		}
	}

	/**
	 * 图片左上角位置/右下角位置同时满足 才表示已经在范围内
	 */
	private void adjustToBounds() {
		updateMatrixValues();
		// 剪切矩形 左上角坐标
		float cropRectX = (screenWidth - cropSize) / 2;
		// A 1080px-wide screen with a 600px cropSize puts the square's left edge at 240. The right
		// and bottom checks below use screen size minus this corner, which equals the corner plus
		// cropSize.
		float cropRectY = (screenHeight - cropSize) / 2;

		// 已经在剪切矩形内
		boolean inArea = imagePosition.x <= cropRectX && imagePosition.x + scaledWidth >= screenWidth - cropRectX
				&& imagePosition.y <= cropRectY && imagePosition.y + scaledHeight >= screenHeight - cropRectY;
		if (inArea) {
			return;
		}

		// The image's top edge is at or below the square's top, so it moves up to meet it; with y
		// at 700 and cropRectY at 660, offsetY is -40.
		if (imagePosition.y >= cropRectY) { // 向下移动脱出范围
			offsetY = cropRectY - imagePosition.y;
		} else if (imagePosition.y + scaledHeight < cropRectY + cropSize) { // 向上移动脱出范围
			// An image at least cropSize in both dimensions has its bottom aligned to the square's
			// bottom; a smaller image is aligned to the top instead.
			if (cropSize <= Math.min(scaledWidth, scaledHeight)) {
				offsetY = cropRectY + cropSize - (imagePosition.y + scaledHeight);
			} else {
				offsetY = cropRectY - imagePosition.y;
			}
		} else {
			offsetY = 0f;
		}

		// Same rule on the x axis, aligning the left edge, or the right edge when the image is
		// large enough.
		if (imagePosition.x >= cropRectX) { // 向右移动脱出范围
			offsetX = cropRectX - imagePosition.x;
		} else if (imagePosition.x + scaledWidth < cropRectX + cropSize) { // 向左移动脱出范围
			if (cropSize <= Math.min(scaledWidth, scaledHeight)) {
				offsetX = cropRectX + cropSize - (imagePosition.x + scaledWidth);
			} else {
				offsetX = cropRectX - imagePosition.x;
			}
		} else {
			offsetX = 0f;
		}
		targetX = imagePosition.x + offsetX;
		targetY = imagePosition.y + offsetY;
		// Does nothing when an animation is already running, so offsets computed during one are
		// dropped.
		startBoundAnimation();
	}

	private void startBoundAnimation() {
		if (animating) {
			return;
		}
		animating = true;
		animDelay = 20;
		damping = 0.05f;

		// A zero offsetX counts as negative, so stepX is then -moveStep.
		if (offsetX > 0) {
			stepX = moveStep;
		} else {
			stepX = -moveStep;
		}

		if (offsetY > 0) {
			if (Math.abs(offsetX) < moveStep * 2) { // x 移动量太小则不平衡移动y向量
				stepY = moveStep;
			} else {
				// The cast truncates the ratio before the multiply: with moveStep 54, offsetX -200
				// and offsetY 300, the ratio 1.5 becomes 1 and stepY is 54, inside the clamp of 27
				// to 108.
				stepY = (int) Math.abs(offsetY / offsetX) * moveStep;
			}
			if (stepY < moveStep / 2) {
				stepY = moveStep / 2;
			}
			if (stepY > moveStep * 2) {
				stepY = moveStep * 2;
			}
		} else {
			if (Math.abs(offsetX) < moveStep * 2) {
				stepY = -moveStep;
			} else {
				stepY = -(int) Math.abs(offsetY / offsetX) * moveStep;
			}
			if (stepY > -moveStep / 2) {
				stepY = -moveStep / 2;
			}
			if (stepY < -moveStep * 2) {
				stepY = -moveStep * 2;
			}
		}
		getHandler().post(new BoundAnimationRunnable(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs on the first touch only, since statusBarOffset then holds the visible frame's top
		// instead of -1.
		if (statusBarOffset == -1 && screenHeight != 0) {
			Rect rectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarOffset = rectangle.top;
			screenHeight -= statusBarOffset;

			// 首次校准，跳过动画获得结果
			animating = false;
			// paused is set so the action bar stays refused while an animation runs after
			// calibration.
			paused = true;
		}
		// 动画期间不允许触摸图片
		if (animating || loading) {
			// Returning true consumes the event, so the view never sees touches while blocked.
			return true;
		}

		ImageView view = (ImageView) v;
		// Masking strips the pointer index so second-finger events match their action constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			currentMatrix.set(view.getImageMatrix());
			startMatrix.set(currentMatrix);
			startPoint.set(event.getX(), event.getY());
			// MATRIX scale type is needed for setImageMatrix to take effect.
			pictureView.setScaleType(ImageView.ScaleType.MATRIX);
			touchMode = MODE_DRAG;
			break;

		case MotionEvent.ACTION_UP:
			// 还有一些图片位置校正
			adjustToBounds();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// Closer fingers leave the mode as drag, so the pinch is ignored.
			if (oldDistance > 10f) {
				// 此处使用一个 matrix 记录 down 时的矩阵
				startMatrix.set(currentMatrix);
				midPoint(zoomCenter, event);
				touchMode = MODE_ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == MODE_DRAG) {
				// The move is relative to the previous event, because startPoint is advanced after
				// each translation.
				currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
				// 平移完，当前点成为下一次处理事件的起点
				startPoint.x = event.getX();
				startPoint.y = event.getY();
				view.setImageMatrix(currentMatrix);
			} else if (touchMode == MODE_ZOOM) {
				float newDistance = spacing(event);
				// 防止当两点中心位置不变，图片张合时的晃动
				if (newDistance > 10f) {
					// Scale is applied to startMatrix, not added up event by event; spacing
					// growing from 200 to 300 gives 1.5.
					float scale = newDistance / oldDistance;
					float[] cells = new float[9];
					currentMatrix.set(startMatrix);
					// 需要得到图片的中心点，同时还要保证图片在缩放过程中中心位置不变
					currentMatrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
					currentMatrix.getValues(cells);
					// 控制图片最大为2倍
					if (cells[Matrix.MSCALE_X] > 2) {
						// Above 2x the matrix is scaled back to 2x around the pinch center, keeping
						// the pan.
						currentMatrix.postScale(2 / cells[Matrix.MSCALE_X], 2 / cells[Matrix.MSCALE_X], zoomCenter.x, zoomCenter.y);
					}

					// A computed 2.4 is scaled by 2/2.4 back to 2. While at exactly 2x and still
					// spreading, the view keeps its last matrix.
					currentMatrix.getValues(cells);
					if (!(cells[Matrix.MSCALE_X] == 2 && scale > 1)) {
						pictureView.setImageMatrix(currentMatrix);
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger's moves do nothing until the next first-finger down, and no
			// bounds correction happens until release.
			touchMode = MODE_NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			adjustToBounds();
			break;
		}
		return true;
	}

	/**
	 * 初始化矩阵
	 */
	private void initMatrices() {
		baseMatrix = new Matrix();
		doubleMatrix = new Matrix();
		// Snapshot of the matrix right after setImageBitmap.
		baseMatrix.set(pictureView.getImageMatrix());
		// doubleMatrix is that snapshot enlarged 2x about the origin.
		doubleMatrix.set(pictureView.getImageMatrix());
		doubleMatrix.postScale(2, 2);
	}

	/**
	 * 获取两个点之间的中心点
	 */
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 获取特定位置的bitmap图像
	 */
	public byte[] takeScreenShot(View view) throws Exception {
		if (view.willNotCacheDrawing()) {
			view.setWillNotCacheDrawing(false);
		}
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
		// The view's touch listener is this activity, so the synthetic press at (0,0) goes through
		// onTouch like a real one.
		view.dispatchTouchEvent(motionEvent);
		motionEvent.recycle();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = null;
		try {
			// The cut is the central 200dp square; on a 1080px-wide screen at 3x density that is
			// 600px starting at x 240. Bitmap.createBitmap throws IllegalArgumentException if the
			// square falls outside the cache, which the caller's catch turns into the failure
			// toast.
			bitmap = Bitmap.createBitmap(bitmap, // 在原位图上加载一个新的位图
					(int) ((screenWidth - ScreenUtils.dpToPx(this, 200)) / 2), // x
					(int) ((screenHeight - ScreenUtils.dpToPx(this, 200)) / 2), // y
					ScreenUtils.dpToPxInt(this, 200), // width
					ScreenUtils.dpToPxInt(this, 200));// height
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		}
		view.setDrawingCacheEnabled(false);

		if (bitmap == null) {
			return null;
		} else {
			baos = new ByteArrayOutputStream();
			// JPEG at quality 60.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			return baos.toByteArray();
		}
	}

	/**
	 * 缩放比例
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		// Scales so the shorter side equals the screen width; a 2000x1500 bitmap on a 1080px
		// screen uses 0.72 and becomes 1440x1080. Null input or running out of memory yields null.
		Bitmap temp = null;
		if (bitmap != null) {
			int base;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				base = bitmap.getHeight();
			} else {
				base = bitmap.getWidth();
			}
			float size = screenWidth / (float) base;
			Matrix matrix = new Matrix();
			matrix.postScale(size, size);
			try {
				temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				temp = null;
			}
		}
		return temp;
	}
}
