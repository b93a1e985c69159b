/*
 * Builds a list dialog with a title row followed by one row per item, all added in code into a
 * container from the layout. Tapping a row passes its index to the listener and closes the dialog,
 * while the cancel button only closes it. On the two medication question titles, the "no" option
 * is drawn in red.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 提供一条标题与多个选项供选择
 */
public class UserStateDialog extends Dialog implements View.OnClickListener {
	
	private LinearLayout itemContainer;
	private Button cancelButton;
	private String title;
	private String[] items;
	private Context context;
	private LayoutInflater inflater;

	IOnDialogItemClickListener itemClickListener;

	public UserStateDialog(Context context, String title, String[] items,
			IOnDialogItemClickListener itemClickListener) {
		super(context, R.style.Translucent);
		this.context = context;
		this.title = title;
		this.items = items;
		this.itemClickListener = itemClickListener;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_state_dialog);
		initViews();
		setListeners();
	}

	private void initViews() {
		itemContainer = (LinearLayout) findViewById(R.id.layout_user_state_dialog_item_contener_layout);
		cancelButton = (Button) findViewById(R.id.layout_user_state_dialog_cancle_btn);
		setTitle();
		addItems();
	}

	/**
	 * The container is cleared first so the title is always its first child, even if this is
	 * called again.
	 */
	public void setTitle() {
		View view = inflater.inflate(R.layout.item_user_state_dialog_title,
				null);
		TextView titleTV = (TextView) view
				.findViewById(R.id.item_user_state_dialog_title_tv);
		titleTV.setText(title);
		itemContainer.removeAllViews();
		itemContainer.addView(view);
	}
	
	/**
	 * Rows are added after the title in array order, so the index given to the listener matches
	 * the items array.
	 */
	public void addItems() {

		for (int i = 0; i < items.length; i++) {

			View view = inflater
					.inflate(R.layout.item_user_state_dialog_item, null);
			TextView itemTextView = (TextView) view
					.findViewById(R.id.item_user_state_dialog_text_tv);
			
			// The last row hides its bottom divider so no line shows below the list.
			if (i == items.length - 1) {
				View bottomLineView = view
						.findViewById(R.id.item_user_state_dialog_bottom_line);
				bottomLineView.setVisibility(View.INVISIBLE);
			}
			
			itemTextView.setText(items[i]);
			
			// Only when the text equals the "no" string and the title is one of the two medication
			// questions.
			if(itemTextView.getText().toString().equals(context.getString(R.string.no)) 
					&&  ( title.equals(context.getString(R.string.measure_is_medication_glucose)) || title.equals(context.getString(R.string.measure_is_medication_pressure)))){
				itemTextView.setTextColor(context.getResources().getColor(R.color.new_data_no_other_result_red));
			}
			
			// A final copy of the loop index is captured so each row reports its own position.
			final int index = i;
			itemTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss and must not be null.
					itemClickListener.onDialogItemClicked(index);
					dismiss();
				}
			});
			itemContainer.addView(view);
		}
	}

	private void setListeners() {
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_user_state_dialog_cancle_btn:

			dismiss();
			break;

		default:
			break;
		}
	}

	public interface IOnDialogItemClickListener {
		void onDialogItemClicked(int position);
	}

}
