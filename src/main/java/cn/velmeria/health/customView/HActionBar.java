package cn.velmeria.health.customView;
public class HActionBar extends android.widget.RelativeLayout { public HActionBar(android.content.Context c){super(c);} }
