package cn.velmeria.health.view.imageloader.view; public class AsyncImageView extends android.view.View { public AsyncImageView(android.content.Context c){super(c);} }
