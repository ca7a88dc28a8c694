/*
 * Base of every channel. The channel overrides the calls it forwards to its own SDK and reports
 * back through the callbacks here, which keep the SDK's login state and reach the listeners that
 * the game set on ShBSDK (the pay listener is the one given to pay).
 */
package com.talvavia.rhsdk.real;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.real.business.entity.result.LoginResult0;
import com.talvavia.rhsdk.real.utils.ToastHelper;
import com.talvavia.rhsdk.utils.LogHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * RealShBSDK creates the channel by reflection through a public constructor that takes a single
 * Context, so every subclass must declare one.
 */
public abstract class BaseT3Sdk {
    /**
     * The application context that RealShBSDK passes in; showMsg shows its toasts through it.
     */
    protected final Context context;
    /**
     * Listener of the pay call in progress; a channel may clear it when the call fails at once.
     */
    protected ShunbSdkListener.PayListener payListener;
    /**
     * Stored by initSdk and read by onSdkInitCallBack; an init callback that arrives before
     * initSdk reaches no listener.
     */
    private ShunbSdkListener.InitListener initListener;
    /**
     * The activity that asked to exit; it finishes when the exit succeeds.
     */
    private Activity exitActivity;

    public BaseT3Sdk(Context context) {
        this.context = context;
    }

    /**
     * ShBSDK forwards each Activity lifecycle call here only after initSdk has created the
     * channel; before that, the calls are dropped.
     */
    public abstract void onCreate(Activity context);

    public abstract void onStart(Activity context);

    public abstract void onRestart(Activity context);

    public abstract void onResume(Activity context);

    public abstract void onPause(Activity context);

    public abstract void onStop(Activity context);

    public abstract void onDestroy(Activity context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent newIntent);

    /**
     * A channel that overrides this must call super, or the init listener is never stored and
     * onSdkInitCallBack reports to no one.
     */
    public void initSdk(Activity activity, ShunbSdkListener.InitListener initListener) {
        this.initListener = initListener;
        printInfo("initSdk");
    }

    /**
     * Each call replaces the stored listener, so if a second pay starts before the first one's
     * result arrives, that result reaches the second listener.
     */
    public void pay(Activity activity, JSONObject payParams, ShunbSdkListener.PayListener listener) {
        this.payListener = listener;
        printInfo("pay " + payParams);
    }

    public void showLogin(Activity activity) {
        printInfo("showLogin");
    }

    public void showLogout(Activity activity) {
        printInfo("showLogout");
    }

    /**
     * Records the activity so that onExitCallback can finish it; if a channel overrides this
     * without calling super, a successful exit finishes nothing.
     */
    public void showExit(Activity activity) {
        this.exitActivity = activity;
        printInfo("showExit");
    }

    public void setRoleInfo(Activity activity, RoleData roleInfo) {
        printInfo("setRoleInfo " + roleInfo);
    }

    /**
     * Here both event calls only log; a channel overrides them to forward the event.
     */
    public void onCustEvent(Activity activity, int eventid) {
        printInfo("onCustEvent " + eventid);
    }

    public void onEvent(Activity activity, String eventID, Map<String, Object> map) {
        printInfo("onEvent " + eventID + " " + map);
    }

    protected void onSdkInitCallBack(InitResult result) {
        printInfo("onSdkInitCallBack " + result);
        if (initListener != null) initListener.onInitCallback(result);
    }

    /**
     * Turns the SDK server's answer into the game's login result.
     */
    protected void onLoginCallback(LoginResult0 result0) {
        // On failure the server's message becomes errorMsg: a request that ServerApi could not
        // complete arrives with code -1 and the exception text as its message.
        LoginResult result = new LoginResult();
        if (result0.isSuccess()) {
            result.setSeccuss().setUid(result0.getUid()).setToken(result0.getToken())
                    .setUserName(result0.getUserName()).setNickName(result0.getNickName())
                    .setAvatar(result0.getAvatar());
        } else {
            result.setFail().setErrorMsg(result0.getMsg());
        }
        // Both paths go through the overload below, so login state and the game's listener are
        // handled in one place.
        onLoginCallback(result);
    }

    protected void onLoginCallback(LoginResult result) {
        printInfo("onLoginCallback " + result);
        // Only a success replaces the stored account; a failed login leaves any earlier account in
        // place, and isLogin keeps its value.
        if (result.isSeccuss()) ShBSDK.getInstance().setLoginUser(result);
        ShunbSdkListener.LoginListener listener = ShBSDK.getInstance().getLoginListener();
        if (listener != null) listener.onLoginCallback(result);
    }

    protected void onLogoutCallback(LogoutResult result) {
        printInfo("onLogoutCallback " + result);
        // A failed logout keeps the account, so isLogin stays true.
        if (result.isSeccuss()) ShBSDK.getInstance().setLoginUser(null);
        ShunbSdkListener.LogoutListener listener = ShBSDK.getInstance().getLogoutListener();
        if (listener != null) listener.onLogoutCallback(result);
    }

    protected void onExitCallback(ExitResult result) {
        printInfo("onExitCallback " + result);
        if (result.isSeccuss()) ShBSDK.getInstance().setLoginUser(null);
        ShunbSdkListener.ExitListener listener = ShBSDK.getInstance().getExitListener();
        if (listener != null) listener.onExitCallback(result);
        // The activity finishes after the listener has been told, and only for a successful exit
        // started through showExit.
        if (result.isSeccuss() && exitActivity != null) exitActivity.finish();
    }

    protected void onPayCallback(PayResult result) {
        printInfo("onPayCallback " + result);
        // Nothing is delivered when no pay has set a listener or the channel has cleared it.
        if (payListener != null) payListener.onPayCallback(result);
    }

    protected void showMsg(String msg) {
        ToastHelper.show(context, msg);
    }

    protected void printInfo(String msg) {
        // The tag is the runtime subclass's simple name, so each channel's messages are logged
        // under its own name.
        printInfo(getClass().getSimpleName(), msg);
    }

    protected void printInfo(String tag, String msg) {
        // Every message is logged at error level through LogHelper.e.
        LogHelper.e(tag, msg);
    }

    /**
     * Default texts that a channel can pass to showMsg or put into a result; a subclass overrides
     * any of them to change the wording.
     */
    protected String getInitSuccessMsg() {
        return "初始化成功";
    }

    protected String getReadConfigExceptionMsg() {
        return "读取配置信息异常";
    }

    protected String getPayCancelMsg() {
        return "支付已取消";
    }

    protected String getLogoutSuccessMsg() {
        return "注销成功";
    }

    protected String getLogoutFailMsg() {
        return "注销失败";
    }

    protected String getExitGameSuccessMsg() {
        return "退出游戏成功";
    }
}
