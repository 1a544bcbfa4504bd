// Stand-in for the one-key sign-in SDK's "authorisation page opened" callback.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
