/*
 * Shows a two-tab bar for problems and comments from a fixed layout, with an underline view under
 * each tab. Changing the underline takes two steps: choiceTab records TAB_PROBLEM or TAB_COMMENT,
 * and startSwitcher then shows that tab's underline and hides the other. Check changes on the
 * radio group go to a SwitcherTabChangeListener built with this switcher and the caller's
 * listener.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.velmeria.health.R;

public class DoctorDetailSwitcher extends LinearLayout {
	private RadioGroup tabGroup;
	private RadioButton problemTab;
	private RadioButton commentTab;
	View commentLine;
	View problemLine;
	/**
	 * Holds 0 until choiceTab is called, and startSwitcher changes nothing before then.
	 */
	int currentTab;
	public final static int TAB_PROBLEM = 1;
	public final static int TAB_COMMENT = 2;
	

	public DoctorDetailSwitcher(Context context) {
		super(context);

		initViews(context);
	}

	public DoctorDetailSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);

	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.layout_doctor_detail_switcher, null);
		tabGroup = (RadioGroup) view
				.findViewById(R.id.layout_doctor_detail_switcher_radiogroup);
		problemTab=(RadioButton)view.findViewById(R.id.layout_doctor_detail_switcher_radiobutton_problemtab);
		commentTab=(RadioButton)view.findViewById(R.id.layout_doctor_detail_switcher_radiobutton_commenttab);
		problemLine=(View)view.findViewById(R.id.layout_doctor_detail_switcher_problem_line);
		commentLine=(View)view.findViewById(R.id.layout_doctor_detail_switcher_comment_line);
		this.addView(view);
	}
	 
	/**
	 * Enables or disables the group and both buttons together.
	 */
	public void setClickEnable(boolean isEnable){
		tabGroup.setEnabled(isEnable);
		problemTab.setEnabled(isEnable);
		commentTab.setEnabled(isEnable);
	}
	/**
	 * Only records the tab; nothing on screen changes until startSwitcher runs.
	 */
	public void choiceTab(int currentTab) {
		this.currentTab=currentTab;

		 
	}
	public void startSwitcher() {
		// Values other than TAB_PROBLEM and TAB_COMMENT match no case and leave both underlines as
		// they are. INVISIBLE rather than GONE keeps the hidden line's space, so the row does not
		// shift.
		switch (currentTab) {
		case TAB_PROBLEM:
		 
			problemLine.setVisibility(VISIBLE);
			commentLine.setVisibility(INVISIBLE);
			break;
		case TAB_COMMENT:
		 
			problemLine.setVisibility(INVISIBLE);
			commentLine.setVisibility(VISIBLE);
			break;
			
		}
	}

	public void setOnDoctorSwitcherTabChangedListener(
			final OnDoctorSwitcherTabClickListener listener) {
		tabGroup.setOnCheckedChangeListener(new SwitcherTabChangeListener(this,
				listener));
	}

	public interface OnDoctorSwitcherTabClickListener{
		public void OnDoctorSwitcherTabClicked(DoctorDetailSwitcher switcher,
				int checkedTab);
	}

}
