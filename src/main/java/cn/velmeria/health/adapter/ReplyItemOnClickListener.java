package cn.velmeria.health.adapter;

import android.view.View;

/** A topic row of ReplyListAdapter reports its position to the adapter's listener. */
class ReplyItemOnClickListener implements View.OnClickListener {
	private final ReplyListAdapter adapter;
	private final int position;

	ReplyItemOnClickListener(ReplyListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.replyItemClickListener != null) {
			adapter.replyItemClickListener.onReplyItemClicked(position);
		}
	}
}
