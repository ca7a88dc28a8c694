/*
 * The SDK's entry for the game. It keeps the game's listeners and the logged-in account, and
 * forwards every call to the channel (a BaseT3Sdk) that RealShBSDK creates from the config in
 * initSdk. Logout and exit go through the listener's own dialog when it asks for one.
 */
package com.talvavia.rhsdk;

import android.app.Activity;
import android.content.Intent;

import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.PayParams;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.real.BaseT3Sdk;
import com.talvavia.rhsdk.real.RealShBSDK;
import com.talvavia.rhsdk.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShBSDK {
    private static ShBSDK instance;

    private ShunbSdkListener.LoginListener loginListener;
    private ShunbSdkListener.LogoutListener logoutListener;
    private ShunbSdkListener.ExitListener exitListener;
    /**
     * The channel named by the config; null until initSdk has created it.
     */
    private BaseT3Sdk channel;
    /**
     * The account of the last successful login; null when nobody is logged in.
     */
    private LoginResult loginUser;

    public static synchronized ShBSDK getInstance() {
        if (instance == null) {
            instance = new ShBSDK();
        }
        return instance;
    }

    public void setLoginListener(ShunbSdkListener.LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLogoutListener(ShunbSdkListener.LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setExitListener(ShunbSdkListener.ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public ShunbSdkListener.LoginListener getLoginListener() {
        return loginListener;
    }

    public ShunbSdkListener.LogoutListener getLogoutListener() {
        return logoutListener;
    }

    public ShunbSdkListener.ExitListener getExitListener() {
        return exitListener;
    }

    /**
     * Called by the channel's callbacks: the account after a login, null after a logout or exit.
     */
    public void setLoginUser(LoginResult loginUser) {
        this.loginUser = loginUser;
    }

    public boolean isLogin() {
        return loginUser != null;
    }

    public void initSdk(Activity activity, ShunbSdkListener.InitListener initListener) {
        channel = RealShBSDK.getInstance().initSdk(activity, initListener);
    }

    public void showLogin(Activity activity) {
        if (channel != null) channel.showLogin(activity);
    }

    public void showLogout(final Activity activity) {
        if (channel == null) return;
        if (logoutListener != null && logoutListener.useCustomDialog()) {
            logoutListener.showCustomDialog(v -> channel.showLogout(activity));
        } else {
            channel.showLogout(activity);
        }
    }

    public void showExit(final Activity activity) {
        if (channel == null) return;
        if (exitListener != null && exitListener.useCustomDialog()) {
            exitListener.showCustomDialog(v -> channel.showExit(activity));
        } else {
            channel.showExit(activity);
        }
    }

    /**
     * Turns the game's PayParams into the order that the channel reads.
     */
    public void pay(Activity activity, PayParams payParams, ShunbSdkListener.PayListener listener) {
        if (channel == null) return;
        JSONObject json = new JSONObject();
        try {
            json.put("cpOrderId", payParams.getOrder());
            json.put("amount", payParams.getPrice());
            json.put("callbackInfo", payParams.getExt());
            json.put("aliPaySign", payParams.getPaySign());
            json.put("accountId", loginUser == null ? "" : loginUser.getUid());
        } catch (JSONException e) {
            LogHelper.e("ShBSDK", "pay params: " + e);
        }
        channel.pay(activity, json, listener);
    }

    public void setRoleInfo(Activity activity, RoleData roleData) {
        if (channel != null) channel.setRoleInfo(activity, roleData);
    }

    public void onCreate(Activity activity) {
        if (channel != null) channel.onCreate(activity);
    }

    public void onStart(Activity activity) {
        if (channel != null) channel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        if (channel != null) channel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        if (channel != null) channel.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (channel != null) channel.onPause(activity);
    }

    public void onStop(Activity activity) {
        if (channel != null) channel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (channel != null) channel.onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (channel != null) channel.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if (channel != null) channel.onNewIntent(intent);
    }
}
