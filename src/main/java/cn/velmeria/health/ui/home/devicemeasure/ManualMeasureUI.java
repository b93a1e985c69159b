/*
 * Lets the user pick one of five manual measurement types from an animated grid, then opens
 * HandInputMeasureUI for the chosen type. loadMeasureTypes builds three parallel lists (type
 * codes, titles and drawables) in the same order, so one grid position indexes all three. The
 * screen slides and fades in on create. finish is overridden to play the reverse animation and
 * call the real finish 500 ms later, with a flag so that only the first call takes effect.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.adapter.MeasureClassifyAdapter;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * 手动测量指标选择界面
 */
public class ManualMeasureUI extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Type codes in grid order; onItemClick reads them by position, so they must stay aligned with
	 * the titles and images.
	 */
	private ArrayList<Integer> measureTypes;
	private View bgView;// 背景虚光
	private TextView titleView;// 界面标题
	private GridView typeGrid;// 测量类型列表
	private ImageButton cancelButton;// 取消按钮
	/**
	 * Set by the first finish call and never cleared, so later calls, such as Back presses during
	 * the exit animation, return at once.
	 */
	private boolean finishing;// 标记是否正在执行finish方法（需要执行动画退出效果）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_measure);

		initViews();
		bindListeners();

		loadMeasureTypes();
		playEnterAnimation();
	}

	private void initViews() {
		bgView = findViewById(R.id.activity_manual_measure_bg);
		titleView = (TextView) findViewById(R.id.activity_manual_measure_title);
		typeGrid = (GridView) findViewById(R.id.activity_manual_measure_type_items);
		cancelButton = (ImageButton) findViewById(R.id.activity_manual_measure_cancle_ib);
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		typeGrid.setOnItemClickListener(this);
	}

	/**
	 * 加载测量指标
	 */
	private void loadMeasureTypes() {
		// Each title is followed by its code: blood pressure 1, heart rate 4, blood sugar 5,
		// height 2, weight 3. The image list repeats the same order, so position 2 sends code 5.
		measureTypes = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getResources().getString(
				R.string.measureclassify_bloodpressure_title));
		measureTypes.add(1);
		titles.add(getResources().getString(
				R.string.measureclassify_heartrate_title));
		measureTypes.add(4);
		titles.add(getResources().getString(
				R.string.measureclassify_bloodsugar_title));
		measureTypes.add(5);
		titles.add(getResources()
				.getString(R.string.measureclassify_height_title));
		measureTypes.add(2);
		titles.add(getResources()
				.getString(R.string.measureclassify_weight_title));
		measureTypes.add(3);

		ArrayList<Drawable> images = new ArrayList<>();
		images.add(getResources().getDrawable(R.drawable.bg_measureclassify_bloodpressure_press));
		images.add(getResources().getDrawable(R.drawable.bg_measureclassify_heartrate_press));
		images.add(getResources().getDrawable(R.drawable.bg_measureclassify_bloodsugar_press));
		images.add(getResources().getDrawable(R.drawable.bg_measureclassify_height_press));
		images.add(getResources().getDrawable(R.drawable.bg_measureclassify_weight_press));

		typeGrid.setAdapter(new MeasureClassifyAdapter(this, titles, images));
	}

	/**
	 * 播放进入动画
	 */
	private void playEnterAnimation() {
		// The grid and title slide up from 160 dp with overshoot over one second, while the cancel
		// button and background only fade in over 200 ms.
		ViewHelper.setAlpha(typeGrid, 0.0f);
		startAnimator(typeGrid, 1000, 0, false);
		startAnimator(titleView, 1000, 0, false);

		ObjectAnimator cancelAnimator = ObjectAnimator.ofFloat(cancelButton,
				"alpha", 0.0f, 1.0f);
		cancelAnimator.setDuration(200);
		cancelAnimator.start();

		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(bgView, "alpha",
				0.0f, 1.0f);
		bgAnimator.setDuration(200);
		bgAnimator.start();
	}

	/**
	 * 执行动画
	 * 
	 * @param view
	 *            需要执行动画的视图对象
	 * @param during
	 *            动画执行时间
	 * @param delay
	 *            动画启动时延时间
	 * @param isExit
	 *            是否是退出
	 */
	public void startAnimator(View view, int during, int delay, boolean isExit) {
		// Entering runs from 160 dp below to rest and from transparent to opaque, with overshoot
		// and deceleration; exiting runs the reverse with default interpolators. Both animators
		// share the duration and start together after the delay.
		float[] alphas;
		float[] translationYs;
		if (isExit) {
			alphas = new float[] { 1.0f, 0.0f };
			translationYs = new float[] { 0.0f, dipToPx(160) };
		} else {
			alphas = new float[] { 0.0f, 1.0f };
			translationYs = new float[] { dipToPx(160), 0.0f };
		}
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
				"translationY", translationYs);
		if (!isExit) {
			translationY.setInterpolator(new OvershootInterpolator());
		}
		translationY.setDuration(during);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", alphas);
		if (!isExit) {
			alpha.setInterpolator(new DecelerateInterpolator());
		}
		alpha.setDuration(during);
		AnimatorSet as = new AnimatorSet();
		as.play(translationY).with(alpha);
		as.setStartDelay(delay);
		as.start();
	}

	@Override
	public void finish() {
		if (finishing)
			return;
		else
			finishing = true;
		// Exit timing: the grid and title move from 60 to 560 ms, the real finish is posted at 500
		// ms, and the cancel button and background fade out from 250 to 370 ms.
		startAnimator(typeGrid, 500, 60, true);
		startAnimator(titleView, 500, 60, true);

		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Calls Activity's finish directly, bypassing this override, whose flag would
				// otherwise make it return immediately.
				ManualMeasureUI.super.finish();
			}
		}, 500);

		ObjectAnimator cancelAnimator = ObjectAnimator.ofFloat(cancelButton,
				"alpha", 1.0f, 0.0f);
		cancelAnimator.setDuration(120);
		cancelAnimator.setStartDelay(250);
		cancelAnimator.start();

		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(bgView, "alpha",
				1.0f, 0.0f);
		bgAnimator.setDuration(120);
		bgAnimator.setStartDelay(250);
		bgAnimator.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_manual_measure_cancle_ib:
			// 取消测量，退出界面
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sends the type code at the clicked position, for example 1 for position 0. The grid
		// selection is reset before starting the input screen, and this screen stays open beneath
		// it.
		Intent intent = new Intent(this, HandInputMeasureUI.class);
		intent.putExtra(
				"cn.velmeria.health.ui.extra_data_key_measure_type",
				measureTypes.get(position).intValue());
		// 设置当前选择的项目状态为默认状态
		typeGrid.setSelection(-1);
		startActivity(intent);
	}
}
