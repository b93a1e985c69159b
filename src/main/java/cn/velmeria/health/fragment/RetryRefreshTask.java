package cn.velmeria.health.fragment;

/** Ends a pull-to-refresh that could not run for want of a network. */
class RetryRefreshTask implements Runnable {
	private final MyHealthFragment fragment;

	RetryRefreshTask(MyHealthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pullRefreshView.stopPullRefresh();
	}
}
