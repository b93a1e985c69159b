/*
 * Shows the bindphonenumdui layout and adds no behavior beyond what BaseActivity provides.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;

public class BindPhoneNumUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindphonenumdui);
	}
}
