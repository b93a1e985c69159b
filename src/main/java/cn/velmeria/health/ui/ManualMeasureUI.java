/*
 * Overlay screen for choosing which measurement to enter by hand. It fills a grid with five
 * measurement types and animates the title and grid in, along with the background and cancel
 * button. finish is overridden to play the reverse animation and close the activity only after a
 * delay. Tapping a type opens HandInputMeasureUI with that type's code.
 */
package cn.velmeria.health.ui;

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
import cn.velmeria.health.adapter.MeasureClassifyAdapter;
import cn.velmeria.health.app.BaseActivity;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ManualMeasureUI extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set on the first finish call, so later calls during the exit animation are ignored.
	 */
	private boolean closing;

	private View backgroundView;
	private TextView titleView;
	private GridView typeGrid;
	private ImageButton cancelButton;

	/**
	 * Parallel to the names and icons built in setupTypeItems: grid position n maps to
	 * measureTypes.get(n). The codes are not in numeric order, so the three lists must be kept in
	 * step.
	 */
	private ArrayList<Integer> measureTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manual_measure);

		initViews();
		bindListeners();
		setupTypeItems();
		playEntranceAnimation();
	}

	private void initViews() {
		backgroundView = findViewById(R.id.activity_manual_measure_bg);
		titleView = (TextView) findViewById(R.id.activity_manual_measure_title);
		typeGrid = (GridView) findViewById(R.id.activity_manual_measure_type_items);
		cancelButton = (ImageButton) findViewById(R.id.activity_manual_measure_cancle_ib);
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		typeGrid.setOnItemClickListener(this);
	}

	private void setupTypeItems() {
		measureTypes = new ArrayList<Integer>();

		ArrayList<String> appNames = new ArrayList<String>();
		appNames.add(getResources().getString(R.string.measureclassify_bloodpressure_title));
		// Blood pressure is code 1, heart rate 4, blood sugar 5, height 2 and weight 3.
		measureTypes.add(1);

		appNames.add(getResources().getString(R.string.measureclassify_heartrate_title));
		measureTypes.add(4);

		appNames.add(getResources().getString(R.string.measureclassify_bloodsugar_title));
		measureTypes.add(5);

		appNames.add(getResources().getString(R.string.measureclassify_height_title));
		measureTypes.add(2);

		appNames.add(getResources().getString(R.string.measureclassify_weight_title));
		measureTypes.add(3);


		ArrayList<Drawable> icons = new ArrayList<Drawable>();
		icons.add(getResources().getDrawable(R.drawable.bg_measureclassify_bloodpressure_press));
		icons.add(getResources().getDrawable(R.drawable.bg_measureclassify_heartrate_press));
		icons.add(getResources().getDrawable(R.drawable.bg_measureclassify_bloodsugar_press));
		icons.add(getResources().getDrawable(R.drawable.bg_measureclassify_height_press));
		icons.add(getResources().getDrawable(R.drawable.bg_measureclassify_weight_press));

		typeGrid.setAdapter(new MeasureClassifyAdapter(ManualMeasureUI.this, appNames, icons));
	}

	private void playEntranceAnimation() {
		// Hidden at once so the grid does not show at full opacity before its fade-in begins.
		ViewHelper.setAlpha(typeGrid, 0);

		startAnimator(typeGrid, 1000, 0, false);
		startAnimator(titleView, 1000, 0, false);

		// The cancel button and background only fade, over 200 ms, while the grid and title also
		// slide.
		ObjectAnimator cancelAnimator = ObjectAnimator.ofFloat(cancelButton, "alpha", 0, 1);
		cancelAnimator.setDuration(200);
		cancelAnimator.start();
		ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0, 1);
		backgroundAnimator.setDuration(200);
		backgroundAnimator.start();

	}

	/**
	 * Entering (finish false) slides the view up from 160 dip below to its place with an overshoot
	 * while it fades in. Leaving (finish true) slides it down 160 dip and fades it out with the
	 * default interpolators. Both run together after startDelay.
	 */
	public void startAnimator(View v, int duration, int startDelay,
							  boolean finish) {
		ObjectAnimator transtlationAnimator;
		ObjectAnimator alphaAnimator;
		float[] floAlpha;
		float[] floTranslationY;

		if (finish) {
			floAlpha = new float[]{1.0f, 0.0f};
			floTranslationY = new float[]{0.0f, dipToPx(160.0f)};
		} else {
			floAlpha = new float[]{0.0f, 1.0f};
			floTranslationY = new float[]{dipToPx(160.0f), 0.0f};
		}

		transtlationAnimator = ObjectAnimator.ofFloat(v, "translationY", floTranslationY);
		if (!finish) {
			transtlationAnimator.setInterpolator(new OvershootInterpolator());
		}
		transtlationAnimator.setDuration(duration);

		alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", floAlpha);
		if (!finish) {
			alphaAnimator.setInterpolator(new DecelerateInterpolator());
		}
		alphaAnimator.setDuration(duration);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(transtlationAnimator).with(alphaAnimator);
		animatorSet.setStartDelay(startDelay);
		animatorSet.start();

	}

	@Override
	public void finish() {
		if (!closing) {
			closing = true;
			startAnimator(typeGrid, 500, 60, true);
			startAnimator(titleView, 500, 60, true);

			// The real finish runs 500 ms after the exit animation starts.
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ManualMeasureUI.super.finish();
				}
			}, 500);

			ObjectAnimator cancelAnimator = ObjectAnimator.ofFloat(cancelButton, "alpha", 1, 0);
			cancelAnimator.setDuration(120);
			// The fade starts 250 ms in and lasts 120 ms, so it ends at 370 ms, before the
			// activity closes.
			cancelAnimator.setStartDelay(250);
			cancelAnimator.start();
			ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 1, 0);
			backgroundAnimator.setDuration(120);
			backgroundAnimator.setStartDelay(250);
			backgroundAnimator.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_manual_measure_cancle_ib:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ManualMeasureUI.this,
				HandInputMeasureUI.class);
		// Turns the tapped position into its type code; for example, position 1 sends 4, heart
		// rate.
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", measureTypes.get(position).intValue());
		typeGrid.setSelection(-1);
		startActivity(intent);
	}
}
