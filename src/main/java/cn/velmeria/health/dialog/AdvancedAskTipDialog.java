/*
 * Tip dialog with three buttons. Close only dismisses, while the other two start the VIP or
 * health-card screen from the context given at construction. Every click ends by dismissing the
 * dialog.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.velmeria.health.R;
import cn.velmeria.health.ui.BecomeVIPUI;
import cn.velmeria.health.ui.HealthCardUI;

public class AdvancedAskTipDialog extends Dialog implements View.OnClickListener{
	private Button closeButton, becomeVipButton, useHealthCardButton;
	/**
	 * Kept because startActivity is called on this context, not on the dialog.
	 */
	private Context context;
	
	public AdvancedAskTipDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_advanced_ask_tip);
		bindViews();
		setListeners();
	}

	private void bindViews() {
		closeButton = (Button) findViewById(R.id.layout_advanced_ask_closebtn);
		becomeVipButton = (Button) findViewById(R.id.layout_advanced_ask_become_vipbtn);
		useHealthCardButton = (Button) findViewById(R.id.layout_advanced_ask_use_health_cardbtn);
	}
	
	private void setListeners() {
		closeButton.setOnClickListener(this);
		becomeVipButton.setOnClickListener(this);
		useHealthCardButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is made per click but gets a target only in the two navigating cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_advanced_ask_closebtn:
			break;
		case R.id.layout_advanced_ask_become_vipbtn:
			intent.setClass(context, BecomeVIPUI.class);
			context.startActivity(intent);
			break;
		case R.id.layout_advanced_ask_use_health_cardbtn:
			intent.setClass(context, HealthCardUI.class);
			context.startActivity(intent);
			break;
		}
		dismiss();
	}
}
