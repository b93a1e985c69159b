package cn.velmeria.health.ui.patient;

import cn.velmeria.health.customView.HActionBar;

/** The action bar's back item (8) leaves the form, asking first when something was changed. */
class ModifyActionBarListener implements HActionBar.OnActionBarClickListerner {
	private final ModifyVisitingPerson activity;

	ModifyActionBarListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		if (function == HActionBar.FUNCTION_BACK) {
			activity.confirmExit();
		}
		return false;
	}
}
