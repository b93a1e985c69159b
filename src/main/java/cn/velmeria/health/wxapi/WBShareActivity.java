/*
 * Adds nothing; all behaviour comes from the library's Weibo share callback activity.
 */
package cn.velmeria.health.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
