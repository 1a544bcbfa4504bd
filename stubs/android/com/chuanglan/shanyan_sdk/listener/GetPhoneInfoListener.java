// Stand-in for the one-key sign-in SDK's number pre-fetch callback.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
