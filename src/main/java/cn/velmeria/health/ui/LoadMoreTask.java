package cn.velmeria.health.ui;

import cn.velmeria.health.entity.QuestionInfo;

import java.util.ArrayList;

/**
 * Shows the next ten questions of the loaded list; when all are shown, load-more is turned off.
 */
class LoadMoreTask implements Runnable {
	private final UserQuestionListUI ui;

	LoadMoreTask(UserQuestionListUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		int shown = ui.displayList.size();
		int end = Math.min(shown + 10, ui.questionList.size());
		ArrayList<QuestionInfo> next = new ArrayList<QuestionInfo>(ui.questionList.subList(0, end));
		ui.displayList = next;
		ui.adapter.setData(next);
		ui.listView.stopLoadMore();
		if (end >= ui.totalCount) {
			ui.listView.setLoadMoreEnable(false);
		}
	}
}
