/*
 * Debug screen that only inflates the health-score layout; no data or listeners are wired here.
 */
package cn.velmeria.health.debug;

import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;

public class HealthScoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_score);

	}

}
