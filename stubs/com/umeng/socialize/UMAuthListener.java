/* Stand-in for the Umeng social sign-in SDK: the authorization callback (see UMShareAPI). */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA media, int action, Map<String, String> data);

    void onError(SHARE_MEDIA media, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA media, int action);
}
