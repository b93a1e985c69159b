/*
 * Lets the user call or email the contact details shown on screen. Tapping the phone text dials
 * it, and tapping the mail text opens an app chooser for a message addressed to it.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;

/**
 * 联系我们页面 Activity
 */
public class ContactUSUI extends BaseActivity implements View.OnClickListener {
	
	private TextView phoneView;
	private TextView mailView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initViews();
		setListeners();
	}
	
	private void initViews(){
		phoneView = (TextView) findViewById(R.id.contact_us_telphone);
		mailView = (TextView) findViewById(R.id.contact_us_send_mail);
	}
	
	private void setListeners(){
		phoneView.setOnClickListener(this);
		mailView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 拨打电话
		case R.id.contact_us_telphone:
			// The number is whatever the text view shows. Blank text gives a toast instead of a
			// call, and ACTION_CALL places the call directly, which needs the call-phone
			// permission.
			String number = phoneView.getText().toString();
			if (number != null && !"".equals(number.trim())) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.set_contact_us_phone_is_null), Toast.LENGTH_SHORT).show();
			}
			break;
		// 打开邮箱
		case R.id.contact_us_send_mail:
			Intent mail = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of recipients; here it holds the one displayed address,
			// and the chooser lets the user pick the mail app.
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { mailView.getText().toString() });
		    mail.setType("plain/text");
		    startActivity(Intent.createChooser(mail,getResources().getString(R.string.set_choice_mail_service)));
			break;
		default:break;
		}
	}
}
