package cn.velmeria.health.customView.listView;
public class PullRefreshView extends android.widget.ListView { public PullRefreshView(android.content.Context c, android.util.AttributeSet a){super(c,a);} }
