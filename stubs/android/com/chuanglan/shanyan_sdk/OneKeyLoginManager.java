// Stand-in for the carrier one-key sign-in SDK: one-key login is unavailable here, so callers fall back to SMS login.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

public class OneKeyLoginManager {

    /** The SDK's failure code for "no number can be had from the carrier"; only 1022/1000 mean success. */
    private static final int CODE_UNAVAILABLE = 1023;
    private static final String MSG_UNAVAILABLE = "{\"innerCode\":1023,\"innerDesc\":\"one-key login is unavailable\"}";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Pre-fetches the number: reports on the main thread that none is available. */
    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        mainHandler.post(() -> listener.getPhoneInfoStatus(CODE_UNAVAILABLE, MSG_UNAVAILABLE));
    }

    /**
     * Opens the authorisation page: it cannot be opened, so the open listener hears a code other
     * than 1000 on the main thread and the login listener is never called.
     */
    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openLoginAuthListener,
                              OneKeyLoginListener oneKeyLoginListener) {
        mainHandler.post(() -> openLoginAuthListener.getOpenLoginAuthStatus(CODE_UNAVAILABLE, MSG_UNAVAILABLE));
    }

    /** Closes the authorisation page; none is ever open. */
    public void finishAuthActivity() {
    }
}
