package cn.velmeria.health.view; public class CheckableImageView extends android.view.View { public CheckableImageView(android.content.Context c){super(c);} }
