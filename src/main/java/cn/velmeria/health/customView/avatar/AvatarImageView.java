package cn.velmeria.health.customView.avatar; public class AvatarImageView extends android.view.View { public AvatarImageView(android.content.Context c){super(c);} }
