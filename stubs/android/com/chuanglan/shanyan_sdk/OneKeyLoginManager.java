// Stand-in for the carrier one-key sign-in SDK: one-key login is unavailable (callers fall back to SMS login) unless a test hands it the carrier's token for the phone, which the login listener then gets.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import org.json.JSONObject;

public class OneKeyLoginManager {

    /** The SDK's failure code for "no number can be had from the carrier"; only 1022/1000 mean success. */
    private static final int CODE_UNAVAILABLE = 1023;
    private static final String MSG_UNAVAILABLE = "{\"innerCode\":1023,\"innerDesc\":\"one-key login is unavailable\"}";
    private static final int CODE_PHONE_INFO = 1022;
    private static final int CODE_SUCCESS = 1000;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The token the carrier gives for this phone's number; null while one-key login is unavailable. */
    private volatile String carrierToken;
    private volatile boolean authPageOpen;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** For a test's own call only: the carrier's token for this phone (null: unavailable again). */
    public void setCarrierToken(String token) {
        carrierToken = token;
    }

    /** Pre-fetches the number: reports on the main thread whether the carrier has one. */
    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String token = carrierToken;
        mainHandler.post(() -> {
            if (token == null) listener.getPhoneInfoStatus(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
            else listener.getPhoneInfoStatus(CODE_PHONE_INFO, "{\"innerCode\":1022,\"innerDesc\":\"ok\"}");
        });
    }

    /**
     * Opens the authorisation page. Without a token it cannot be opened: the open listener hears
     * 1023 and the login listener is never called. With one, the page opens (1000) and the user
     * presses the one-key button: the login listener gets 1000 and {"token": ...}.
     */
    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openLoginAuthListener,
                              final OneKeyLoginListener oneKeyLoginListener) {
        final String token = carrierToken;
        mainHandler.post(() -> {
            if (token == null) {
                openLoginAuthListener.getOpenLoginAuthStatus(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
                return;
            }
            authPageOpen = true;
            openLoginAuthListener.getOpenLoginAuthStatus(CODE_SUCCESS, "{\"innerCode\":1000,\"innerDesc\":\"auth page opened\"}");
            mainHandler.post(() -> {
                if (authPageOpen) {
                    oneKeyLoginListener.getOneKeyLoginStatus(CODE_SUCCESS, "{\"token\":" + JSONObject.quote(token) + "}");
                }
            });
        });
    }

    /** Closes the authorisation page, if one is open. */
    public void finishAuthActivity() {
        authPageOpen = false;
    }
}
