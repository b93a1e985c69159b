package cn.velmeria.health.view; public class ProportionLayout extends android.view.View { public ProportionLayout(android.content.Context c){super(c);} }
