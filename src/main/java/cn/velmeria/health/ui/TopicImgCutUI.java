/*
 * Lets the user drag and pinch-zoom an image under a fixed square frame, then saves the framed
 * area as a JPEG. onCreate sizes the frame and starts ImageLoadThread. onBitmapLoaded scales the
 * bitmap so its shorter side matches the frame and shows it. onTouch edits the ImageView matrix;
 * on release, centerImage works out how far the image must move to cover the frame, and
 * startAnimation posts ScrollAnimationRunnable with per-tick steps. The idle and saving flags gate
 * both touches and action-bar clicks. The save action cuts the frame area out of the view's
 * drawing cache and writes it to the path from EXTRA_DATA_IMG_SAVE_PATH.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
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
import cn.velmeria.health.util.FileUtil;

import java.io.ByteArrayOutputStream;

public class TopicImgCutUI extends BaseActivity implements View.OnTouchListener, HActionBar.OnActionBarClickListerner {
	public static final String EXTRA_DATA_IMG_FILE_PATH = "cn.velmeria.health.ui.extra_data_img_file_path";
	/**
	 * Read in onCreate, and also used as the key for the path in the result intent of the save
	 * action.
	 */
	public static final String EXTRA_DATA_IMG_SAVE_PATH = "cn.velmeria.health.ui.extra_data_img_save_path";
	/**
	 * Side of the square frame in pixels. It is also the target length for the image's shorter
	 * side in scaleBitmap.
	 */
	private int cropSize;
	private String savePath;
	private HActionBar actionBar;
	ImageView imageView;
	private LinearLayout container;
	private ImageView cropFrame;					//正方形选区
	/**
	 * Working matrix changed by drag and zoom and pushed to imageView; ACTION_DOWN and centerImage
	 * reload it from the view.
	 */
	Matrix currentMatrix = new Matrix();			//获取图片变换矩阵

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private int mode = MODE_NONE;
	private PointF lastPoint = new PointF();		//拖拽时上一次手指所在点
	private PointF zoomCenter = new PointF();

	/**
	 * Each zoom move rescales from this snapshot, taken on ACTION_DOWN and ACTION_POINTER_DOWN, so
	 * scale factors don't compound between move events.
	 */
	private Matrix savedMatrix = new Matrix();	//手指缩放后保存的图片变换矩阵
	private Matrix maxZoomMatrix;
	private Matrix initialMatrix;

	private int screenWidth;
	private int screenHeight = 0;
	/** -1 until the first touch measures it; 0 for a window without a status bar. */
	private float statusBarHeight = -1;
	private float bitmapWidth;
	private float bitmapHeight;
	private float scaledWidth;
	private float scaledHeight;			//图按照矩阵缩放后的宽、高
	/**
	 * Static, so every instance of this class shares it; onBitmapLoaded sets it to one twentieth
	 * of the screen width.
	 */
	private static int step;

	float initialScale;				//图片初始缩放系数
	float minScale;					//最小图片缩小系数
	PointF imagePos = new PointF();		//图片当前位置，画面左上角
	long animDelay;					//动画
	float animRate;
	int stepX, stepY;				//x及y方向的步长
	/**
	 * Starts true, so touches are ignored until onTouch measures the status bar height, also when
	 * it is zero, and clears it.
	 */
	boolean idle = true;				//为true时正在执行位移动画
	private boolean firstResume = true;
	/**
	 * Starts true; while set, onTouch consumes events without acting and action-bar clicks do
	 * nothing.
	 */
	boolean saving = true;

	float deltaX, deltaY;			//x，y插值
	float targetX, targetY;
	long startTime = 0;
	private float startSpacing = 1f;

	Bitmap bitmap = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_cut);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// This is the full display height; the first touch subtracts the status bar height from
		// it.
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		readSavePath();

		findViews();
		setupCropFrame();
		loadImage();
	}

	private void readSavePath() {
		savePath = getIntent().getStringExtra(EXTRA_DATA_IMG_SAVE_PATH);
	}

	public void loadImage() {
		ImageLoadThread thread = new ImageLoadThread(this);//创建加载图片的线程
		thread.start();//启动加载图片的线程
	}

	private void findViews() {
		actionBar = (HActionBar) findViewById(R.id.IpActionBar);
		imageView = (ImageView) findViewById(R.id.share_two);
		container = (LinearLayout) findViewById(R.id.share_three);

		imageView.setOnTouchListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}

	private void setupCropFrame() {
		int size;
		// Example: on a 1080x1920 screen the frame is 720; on 480x800 it is 480. The 720 cap is
		// chosen from the width alone, whatever the height.
		size = screenWidth < screenHeight ? screenWidth : screenHeight;

		cropFrame = new ImageView(getApplicationContext());			//加载选区
		cropFrame.setBackgroundResource(R.drawable.ic_square_standard);
		//选区大小最大为720*720
		if (screenWidth >= 720) {
			cropFrame.setLayoutParams(new ViewGroup.LayoutParams(720, 720));
			cropSize = 720;
		} else {
			cropFrame.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			cropSize = size;
		}
		container.addView(cropFrame);
	}

	/**
	 * Reads the bitmap field rather than its argument; a null bitmap, or one scaleBitmap can't
	 * produce, closes the screen. imagePos is set from the scaled size and the height before the
	 * status-bar adjustment.
	 */
	final void onBitmapLoaded(String filePath) {
		if (bitmap == null) {
			finish();
		} else {
			bitmap = scaleBitmap(bitmap);
			if (bitmap == null) {
				finish();
			} else {
				imageView.setImageBitmap(bitmap);
				initMatrices();
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				imagePos.set((screenWidth - bitmapWidth) / 2, (screenHeight - bitmapHeight) / 2);

				// Example: 1080 / 20 = 54 px per animation step.
				step = screenWidth / 20;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();//释放图片所占的内存
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clicks are blocked only while both idle and firstResume are set; the first touch sets
		// firstResume again.
		firstResume = false;
	}


	// Determine the space between the first two fingers
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		if (idle && firstResume) {
			return false;
		}
		// The return value is false on every path, including after the save action.
		if (saving)
			return false;
		Bitmap bitmap;
		switch (function) {
			case HActionBar.FUNCTION_BACK:
				finish();
				break;
			case HActionBar.FUNCTION_RIGHT_TEXT:
				try {
					byte[] image = takeScreenShot(imageView);
					if (image != null) {//如果截图成功返回
						// With a null or empty path nothing is written, yet the result intent is
						// still set with result code 3 and that path.
						if (savePath != null && !"".equals(savePath)) {
							bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
							FileUtil.saveBitmapToFile(bitmap, savePath);
						}

						Intent intent = new Intent();
						intent.putExtra(EXTRA_DATA_IMG_SAVE_PATH, savePath);
						setResult(3, intent);
					} else {//否则截图失败提示
						Toast.makeText(TopicImgCutUI.this, getString(R.string.photo_cut_failed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TopicImgCutUI.this, getString(R.string.photo_cut_failed), Toast.LENGTH_SHORT).show();
				} finally {
					// The screen closes in every outcome: saved, capture failed, or an exception.
					finish();
				}
				break;
		}
		return false;
	}

	private void updateMatrixValues() {
		float values[] = new float[9];
		// Reads the view's live matrix, so callers get the position left by the last drag or zoom.
		currentMatrix.set(imageView.getImageMatrix());		//获取当前图片变换矩阵
		currentMatrix.getValues(values);					//获取变换矩阵中的值
		initialScale = values[Matrix.MSCALE_X];
		minScale = values[Matrix.MSCALE_X];				//图片原始系数
		imagePos.x = values[Matrix.MTRANS_X];
		imagePos.y = values[Matrix.MTRANS_Y];

		// Example: a scale of 0.5 on a 1080x720 bitmap gives 540x360.
		scaledWidth = values[Matrix.MSCALE_X] * bitmapWidth;
		scaledHeight = values[Matrix.MSCALE_Y] * bitmapHeight;	//图片x、y方向的系数，乘以图片原宽高得到缩放后的宽高

		if (values[Matrix.MSCALE_X] < 1)						//如果图像系数小于1则最小系数为1
			minScale = 1f;
	}


	/**
	 * 让图片位移至正确位置
	 */
	private void centerImage() {
		updateMatrixValues();
		// Screen offsets of the frame, which is taken to be centred. Example: 1080x1845 with
		// cropSize 720 gives left 180 and top 562.5, so the frame spans x 180–900.
		float left = (screenWidth - cropSize) / 2f;
		float top = (screenHeight - cropSize) / 2f;

		boolean inLeft = imagePos.x <= left;
		boolean inRight = imagePos.x + scaledWidth >= screenWidth - left;
		boolean inTop = imagePos.y <= top;
		boolean inBottom = imagePos.y + scaledHeight >= screenHeight - top;
		// No move is needed when the image reaches past all four frame edges.
		if (inLeft && inRight && inTop && inBottom) {
			//图片四边均在选区之外,已完全覆盖选区,不作任何位移
		} else {
			if (imagePos.y >= top) {	//图的上边紧靠或低于选区上边
				deltaY = top - imagePos.y;
			} else if (imagePos.y + scaledHeight < top + cropSize) {//图的下边高于选区下边
				// Align the bottom edges only if the image can cover the frame in both directions;
				// otherwise pull its top edge to the frame top.
				if (cropSize <= Math.min(scaledWidth, scaledHeight)) {//如果图的高和宽均大于等于选区尺寸
					deltaY = top + cropSize - (imagePos.y + scaledHeight);
				} else {
					deltaY = top - imagePos.y;
				}
			} else {
				deltaY = 0;
			}

			// Example: imagePos.x 200 with left 180 gives deltaX -20, which moves the image's left
			// edge onto the frame's left edge.
			if (imagePos.x >= left) {	//图的左边紧靠或位于选区左边右侧
				deltaX = left - imagePos.x;
			} else if (imagePos.x + scaledWidth < left + cropSize) {//图的右边位于选区右边左侧
				if (cropSize <= Math.min(scaledWidth, scaledHeight)) {
					deltaX = left + cropSize - (imagePos.x + scaledWidth);
				} else {
					deltaX = left - imagePos.x;
				}
			} else {
				deltaX = 0;
			}

			// Final position of the move; deltaX and deltaY also set the direction of the steps
			// below.
			targetX = imagePos.x + deltaX;
			targetY = imagePos.y + deltaY;
			startAnimation();
		}
	}

	private void startAnimation() {
		// Only one animation at a time; setting idle makes onTouch ignore touches for as long as
		// it stays set.
		if (!idle) {
			idle = true;
			animDelay = 20;
			animRate = 0.05f;

			if (deltaX > 0)//x方向插值大于0
				stepX = step;
			else
				stepX = -step;

			if (deltaY > 0) {//y方向插值大于0
				if (Math.abs(deltaX) < step * 2)//如果x方向的插值小于一定值
					stepY = step;
				else
					stepY = (int) Math.abs(deltaY / deltaX) * step;
				// stepY stays within step/2 to 2*step; for step 54 that is 27 to 108.
				if (stepY < step / 2)
					stepY = step / 2;
				if (stepY > step * 2)
					stepY = step * 2;
			} else {
				if (Math.abs(deltaX) < step * 2)
					stepY = -step;
				else
					stepY = -(int) Math.abs(deltaY / deltaX) * step;
				if (stepY > -step / 2)
					stepY = - step / 2;
				if (stepY < step * -2)
					stepY = step * -2;
			}
			getHandler().post(new ScrollAnimationRunnable(this));
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {


		// The first touch measures the status bar and clears idle. Then screenHeight covers only
		// the area below the status bar, e.g. 1920 - 75 = 1845.
		if (statusBarHeight == -1 && screenHeight != 0) {
			Rect rectangle = new Rect();
			Window window = getWindow();//获取对屏幕的访问权限

			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);//获取显示区域
			statusBarHeight = rectangle.top;//获取状态栏高度
			screenHeight = (int) (screenHeight - statusBarHeight);//重新获取屏幕高度

			idle = false;
			firstResume = true;
		}
		if (idle) {
			return true;//正在执行位移动画时不处理
		}
		if (saving)
			return true;
		ImageView imageView = (ImageView) view;
		//处理拖动
		switch (event.getAction() & MotionEvent.ACTION_MASK) {	//取消屏蔽多余功能键
			case MotionEvent.ACTION_DOWN:	//当手指在屏幕上，则表明在拖动图片
				currentMatrix.set(imageView.getImageMatrix());		//获取图像变换矩阵
				savedMatrix.set(currentMatrix);
				lastPoint.set(event.getX(), event.getY());
				// The ImageView applies setImageMatrix only in MATRIX scale type, so this must be
				// set before any drag or zoom shows.
				this.imageView.setScaleType(ImageView.ScaleType.MATRIX);			//设置缩放类型为矩阵
				mode = MODE_DRAG;
				break;
			case MotionEvent.ACTION_UP:
				centerImage();//使图片处于正确位置
				break;
			case MotionEvent.ACTION_CANCEL:
				centerImage();//使图片处于正确位置
				break;
			case MotionEvent.ACTION_MOVE://拖动图片时
				if (mode == MODE_DRAG) {
					// Moves by the distance since the previous event only, because lastPoint is
					// updated after every move.
					currentMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);//在图上进行移动操作
					lastPoint.x = event.getX();
					lastPoint.y = event.getY();
					imageView.setImageMatrix(currentMatrix);//设置图像变换矩阵
				} else if (mode == MODE_ZOOM) {
					float newDist = spacing(event);
					// Fingers closer than 10 px are ignored, which avoids extreme scale factors
					// from tiny spacings.
					if (newDist > 10f) {
						// Example: fingers starting 200 px apart and now 300 px apart give a scale
						// of 1.5 relative to savedMatrix.
						float scale = newDist / startSpacing;
						float values[] = new float[9];
						currentMatrix.set(savedMatrix);
						currentMatrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
						currentMatrix.getValues(values);
						// Past an absolute scale of 2 the matrix is scaled back to 2 about the pinch
						// centre, keeping the drag.
						if (values[Matrix.MSCALE_X] > 2.0f) {
							currentMatrix.postScale(2.0f / values[Matrix.MSCALE_X], 2.0f / values[Matrix.MSCALE_X], zoomCenter.x, zoomCenter.y);
						}
						currentMatrix.getValues(values);
						// Once the scale is held at exactly 2 while the fingers spread, the view
						// is not updated for this move.
						if (values[Matrix.MSCALE_X] == 2.0f && scale > 1.0f) {
							break;
						}
						this.imageView.setImageMatrix(currentMatrix);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startSpacing = spacing(event);
				// Zoom starts only when the two fingers begin more than 10 px apart; otherwise the
				// mode stays as it was.
				if (startSpacing > 10f) {
					savedMatrix.set(currentMatrix);
					midPoint(zoomCenter, event);
					mode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// In MODE_NONE move events do nothing, so the remaining finger can't drag until a
				// new ACTION_DOWN.
				mode = MODE_NONE;
				break;
		}
		return true;													//返回true则下一次事件还在此处理，否则交给父类处理
	}

	private void initMatrices() {
		initialMatrix = new Matrix();
		maxZoomMatrix = new Matrix();
		initialMatrix.set(imageView.getImageMatrix());				//设置矩阵为原图的矩阵
		// Copy of the displayed matrix scaled by 2 about the origin.
		maxZoomMatrix.set(imageView.getImageMatrix());
		maxZoomMatrix.postScale(2.0f, 2.0f);
	}

	// Calculate the mid point of the first two fingers
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Example: fingers at (100, 200) and (300, 400) give (200, 300).
		point.set(x / 2, y / 2);
	}

	//截屏功能
	public byte[] takeScreenShot(View view) throws Exception {
		// 设置是否可以进行绘图缓存
		if (view.willNotCacheDrawing()) {
			view.setWillNotCacheDrawing(false);
		}
		// getDrawingCache below returns the cached image of the view only once caching is enabled
		// and built.
		view.setDrawingCacheEnabled(true);

		// 如果绘图缓存无法，强制构建绘图缓存
		view.buildDrawingCache();

		//模拟一次按下事件
		MotionEvent envet = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0); 
		// Goes through dispatchTouchEvent, so it reaches this activity's onTouch. Unless idle or
		// saving is set, that reloads the matrices and enters drag mode.
		view.dispatchTouchEvent(envet);

		// 返回一个绘图缓存
		Bitmap bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		int statusBarHeight = frame.top;

		int[] location = new int[2];
		cropFrame.getLocationOnScreen(location);
		byte[] image;
		image = null;
		if (bitmap == null)
			return null;
		try {
			// Screen y of the frame minus the status bar height gives the y inside the cache; the
			// width and height come from the container. A crop outside the cache throws, and the
			// caller catches it.
			bitmap = Bitmap.createBitmap(bitmap, location[0], (int) (location[1] - statusBarHeight), container.getWidth(), container.getHeight());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		}
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 60; the caller decodes these bytes again before writing the file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		image = out.toByteArray();
		return image;
	}

	/**
	 * Scales so the shorter side equals cropSize; this can shrink or enlarge. Example: 3000x2000
	 * with cropSize 720 gives 0.36, so 1080x720; 500x400 gives 1.8, so 900x720. Null input or
	 * OutOfMemoryError returns null.
	 */
	private Bitmap scaleBitmap(Bitmap input) {
		Bitmap i;
		i = null;
		if (input != null) {
			float min = cropSize;

			int shorter = (input.getWidth() > input.getHeight()) ? input.getHeight() : input.getWidth();
			float scale = min / shorter;

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			try {
				i = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				i = null;
			}
		}
		return i;
	}
}
