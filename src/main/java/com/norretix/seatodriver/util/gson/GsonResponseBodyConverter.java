/*
 * Reads each response into an HttpResultEntity envelope first, and decodes the target type only
 * when the status is "succ". Code 10000 instead posts a LoginExpiredEvent and starts the one-key
 * login flow. That flow's callbacks either clear the stored login or log in again with the
 * returned token, saving the new user and opening HomeActivity. Every other reply returns the
 * envelope itself as the result.
 */
package com.norretix.seatodriver.util.gson;

import android.preference.PreferenceManager;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.norretix.seatodriver.prefs.LoginPrefs;
import com.norretix.seatodriver.event.LoginExpiredEvent;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.mvp.contract.ViewContracts;
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity;
import com.norretix.seatodriver.mvp.model.entity.LoginEntity;
import com.norretix.seatodriver.mvp.presenter.TokenLoginPresenter;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.activity.LoginActivity;
import com.norretix.seatodriver.ui.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 解析响应；状态码10000时通知登录失效并重新发起一键登录
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    /**
     * These fields are set only in handleOneKeyLoginResult, and each callback with code 1000
     * replaces both.
     */
    private TokenLoginPresenter loginPresenter;
    private LoadingDialog loadingDialog;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // string() reads and closes the whole body, so the same text is parsed twice below:
            // once as the envelope and once with the adapter.
            String result = value.string();
            // An empty body gives a null envelope; the NullPointerException that follows is
            // rethrown as a JsonParseException.
            HttpResultEntity httpResult = gson.fromJson(result, HttpResultEntity.class);
            if ("succ".equals(httpResult.getStatus())) {
                return adapter.read(new JsonReader(new StringReader(result)));
            } else if (httpResult.getCode() == 10000) {
                EventBus.getDefault().post(new LoginExpiredEvent());
                httpResult.setMsg("");
                startOneKeyLogin();
            }
            // The cast is unchecked, so T must accept an HttpResultEntity, or a ClassCastException
            // arises where the caller uses the value.
            return (T) httpResult;
        } catch (Exception e) {
            // A read error goes on as it is and a parse error as a JsonParseException, so the
            // caller's onError reports it.
            e.printStackTrace();
            if (e instanceof IOException) throw (IOException) e;
            throw new JsonParseException(e);
        }
    }

    private void startOneKeyLogin() {
        // The first callback goes to handleOpenAuthResult, the second to handleOneKeyLoginResult.
        OneKeyLoginManager.getInstance().openLoginAuth(false, (code, message) -> {
            handleOpenAuthResult(code, message);
        }, (code, message) -> {
            handleOneKeyLoginResult(code, message);
        });
    }

    private void handleOneKeyLoginResult(int code, String result) {
        if (code == 1000) {
            loadingDialog = new LoadingDialog(AppManager.getInstance().context);
            loginPresenter = new TokenLoginPresenter();
            loginPresenter.attachView(new ViewContracts.TokenLoginView() {
                @Override
                public void showLoading() {
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(HttpResultEntity<LoginEntity> result) {
                    // Only token, mobile, name and avatar go into the in-memory entity, while the
                    // full data object is what gets saved as JSON.
                    LoginEntity loginEntity = new LoginEntity(result.getData().getToken(), result.getData().getMobile(),result.getData().getName(),result.getData().getAvatar());
                    //创建用户
                    AppManager.getInstance().setLoginEntity(loginEntity);
                    //保存用户
                    PreferenceManager.getDefaultSharedPreferences(AppManager.getInstance().context).edit().putString(LoginPrefs.INSTANCE.getLoginKey(), new Gson().toJson(result.getData())).commit();
                    // commit writes synchronously, so the saved login is on disk before
                    // HomeActivity starts.
                    HomeActivity.Companion.start(AppManager.getInstance().context);
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                }

                @Override
                public void showError(String errorMsg, int errorCode) {
                    Toast.makeText(AppManager.getInstance().context, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void hideLoading() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(HttpResultEntity<LoginEntity> result) {
                    Toast.makeText(AppManager.getInstance().context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            });
            try {
                // A missing "token" field sends an empty string. Text that is not JSON is only
                // logged, and the auth screen stays open.
                loginPresenter.loginWithToken(new JSONObject(result).optString("token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Any code other than 1000 closes the auth screen and does nothing more.
            OneKeyLoginManager.getInstance().finishAuthActivity();
        }

    }

    private static void handleOpenAuthResult(int code, String result) {
        // Code 1000 wipes the current login from memory and from preferences; any other code opens
        // the LoginActivity re-login screen.
        if (code != 1000) {
            LoginActivity.LoginLauncher.startReLogin(AppManager.getInstance().context);
        } else {
            // 清除已保存的登录信息
            AppManager.getInstance().setLoginEntity(null);
            PreferenceManager.getDefaultSharedPreferences(AppManager.getInstance().context).edit().remove(LoginPrefs.INSTANCE.getLoginKey()).commit();
        }
    }
}
