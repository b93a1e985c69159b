package cn.velmeria.health.customView;

import android.widget.RadioGroup;

/**
 * The tab change of DoctorDetailSwitcher: the checked button becomes the current tab (problems or
 * comments), its underline shows and the listener is told.
 */
class SwitcherTabChangeListener implements RadioGroup.OnCheckedChangeListener {
	private final DoctorDetailSwitcher switcher;
	private final DoctorDetailSwitcher.OnDoctorSwitcherTabClickListener listener;

	SwitcherTabChangeListener(DoctorDetailSwitcher switcher, DoctorDetailSwitcher.OnDoctorSwitcherTabClickListener listener) {
		this.switcher = switcher;
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int tab = checkedId == cn.velmeria.health.R.id.layout_doctor_detail_switcher_radiobutton_commenttab
				? DoctorDetailSwitcher.TAB_COMMENT : DoctorDetailSwitcher.TAB_PROBLEM;
		switcher.choiceTab(tab);
		switcher.startSwitcher();
		if (listener != null) {
			listener.OnDoctorSwitcherTabClicked(switcher, tab);
		}
	}
}
