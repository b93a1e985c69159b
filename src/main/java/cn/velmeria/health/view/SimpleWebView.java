package cn.velmeria.health.view; public class SimpleWebView extends android.view.View { public SimpleWebView(android.content.Context c){super(c);} }
