/*
 * Help popup with a title, a text body and one button that closes it. onCreate inflates the
 * layout, puts an icon to the left of the title and binds the button. setTitle and setContent
 * write to views found there, so they need the dialog shown or created first.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;

public class CustomHelpWindow extends Dialog implements View.OnClickListener {
	
	private Context context;
	private TextView titleView;
	private TextView contentView;
	private Button knowButton;

	public CustomHelpWindow(Context context) {
		super(context, R.style.custom_helpwindow_style);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_help_window);
		findViews();
		bindListeners();
	}
	
	private void findViews(){
		titleView=(TextView)findViewById(R.id.custom_help_table_title_tv);
		contentView=(TextView)findViewById(R.id.custom_help_table_content_tv);
		knowButton=(Button)findViewById(R.id.custom_help_table_know_btn);
		Drawable drawable=context.getResources().getDrawable(R.drawable.ic_help_window);
		// setCompoundDrawables draws with the bounds set on the drawable, so without them the icon
		// would have no size; here the bounds are 80 by 80 pixels, not dp.
		drawable.setBounds(0, 0, 80, 80);
		titleView.setCompoundDrawables(drawable, null, null, null);
	}
	
	private void bindListeners(){
		knowButton.setOnClickListener(this);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
