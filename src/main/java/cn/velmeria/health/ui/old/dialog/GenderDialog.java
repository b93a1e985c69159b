package cn.velmeria.health.ui.old.dialog; public class GenderDialog extends android.app.Dialog { public GenderDialog(android.content.Context c){super(c);} }
