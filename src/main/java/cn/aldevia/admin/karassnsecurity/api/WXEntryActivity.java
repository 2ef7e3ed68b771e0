package cn.aldevia.admin.karassnsecurity.api;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享后的返回处理类
 *
 */
public class WXEntryActivity extends WXCallbackActivity {
}
