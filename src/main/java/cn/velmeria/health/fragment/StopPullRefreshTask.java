package cn.velmeria.health.fragment;

/** Ends a pull-to-refresh that could not run for want of a network. */
class StopPullRefreshTask implements Runnable {
	private final MyHealthFragment fragment;

	StopPullRefreshTask(MyHealthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pullRefreshView.stopPullRefresh();
	}
}
