/*
 * Stand-in for the Umeng social SDK's callbacks (com.umeng.socialize.controller.listener.
 * SocializeListeners), which no registry serves. Only the listeners the app implements, with the
 * methods it overrides.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    /** Result of a sign-in; a completed one carries the account's "uid" in the bundle. */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** Result of following accounts on several platforms. */
    public interface MulStatusListener {
        void onStart();

        void onComplete(MultiStatus status, int stCode, SocializeEntity entity);
    }

    /** Account details ("uid", "screen_name", "profile_image_url") with a status, 200 when found. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    /** Result of a share: 200 when posted, -101 when the platform is not signed in. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
