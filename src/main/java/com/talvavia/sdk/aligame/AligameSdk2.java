/*
 * Connects the shared BaseT3Sdk interface to the channel SDK reached through
 * UCGameSdk.defaultSdk(). Outgoing calls for init, login, logout, exit, pay and role data each run
 * the base-class method first and then forward to the channel SDK. Results come back later through
 * one annotated event receiver that initSdk registers. Each receiver handler reposts its work to a
 * main-thread handler and reports through base-class callbacks such as onSdkInitCallBack or
 * onLoginCallback. initSdk must run first, because it creates that handler and stores the activity
 * the handlers use.
 */
package com.talvavia.sdk.aligame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.real.BaseT3Sdk;
import com.talvavia.rhsdk.real.business.ServerApi;
import com.talvavia.rhsdk.real.business.entity.params.LoginParams;
import com.talvavia.rhsdk.real.business.entity.result.LoginResult0;
import com.talvavia.rhsdk.real.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AligameSdk2 extends BaseT3Sdk {
    /**
     * Main-looper handler created in initSdk. Every receiver handler posts through it, and the
     * receiver is registered only after it is assigned, so no event finds it null.
     */
    private Handler handler;
    /**
     * Activity from the latest initSdk call. onLogoutSucc reopens login on it, so it must still be
     * usable at that point.
     */
    private Activity activity;

    public AligameSdk2(Context context) {
        super(context);
    }

    /**
     * This and the other lifecycle and intent hooks below are empty, so none of these calls reach
     * the channel SDK.
     */
    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void setRoleInfo(Activity activity, RoleData roleInfo) {
        super.setRoleInfo(activity, roleInfo);
        // A null roleInfo only reaches the base class, and nothing is sent to the channel SDK.
        if (roleInfo != null) {
            SDKParams params = new SDKParams();
            params.put("roleId", roleInfo.getRoleId() + "");
            params.put("roleName", roleInfo.getRoleName());
            params.put("roleLevel", roleInfo.getRoleLevel() + "");
            // roleCTime is the role's creation time, which the game puts in the extra data.
            params.put("roleCTime", roleInfo.getExtraData("roleCTime"));
            params.put("zoneId", roleInfo.getZoneId() + "");
            params.put("zoneName", roleInfo.getZoneName());
            // Failures here are only printed. The caller gets no error and no callback.
            try {
                UCGameSdk.defaultSdk().submitRoleData(activity, params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCustEvent(Activity activity, int eventid) {
        super.onCustEvent(activity, eventid);
    }

    @Override
    public void onEvent(Activity activity, String eventID, Map<String, Object> map) {
        super.onEvent(activity, eventID, map);
    }

    @Override
    public void pay(Activity activity, JSONObject payParams, ShunbSdkListener.PayListener listener) {
        super.pay(activity, payParams, listener);
        if (payParams != null) {
            int amount = (int) payParams.optDouble("amount");
            if (amount <= 0) {
                showMsg("至少一元人民币");
                // An early return here leaves the pay listener untouched and calls no pay
                // callback.
                return;
            }

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("callbackInfo", payParams.optString("callbackInfo"));
            paramMap.put("notifyUrl", payParams.optString("notifyUrl"));
            paramMap.put("amount", payParams.optString("amount"));// 充值金额
            paramMap.put("cpOrderId", payParams.optString("cpOrderId"));// 商户订单号
            paramMap.put("accountId", payParams.optString("accountId"));
            paramMap.put("signType", payParams.optString("signType"));// 签名类型
            // The channel's sign field takes its value from the aliPaySign key, not from a key
            // named sign.
            paramMap.put("sign", payParams.optString("aliPaySign"));
            SDKParams sdkParams = new SDKParams();
            sdkParams.putAll(paramMap);
            System.out.println("sdkParams:" + sdkParams.toString());
            // Completion arrives later through onCreateOrderSucc or onPayUserExit. Only a
            // synchronous exception is handled here.
            try {
                UCGameSdk.defaultSdk().pay(activity, sdkParams);
            } catch (Exception e) {
                e.printStackTrace();
                showMsg("charge failed - Exception: " + e.toString());
                // A synchronous failure reaches the caller as a failed PayResult, and then the
                // listener field is cleared.
                onPayCallback(new PayResult().setFail().setErrorMsg(e.toString()));
                this.payListener = null;
            }
        }
    }

    @Override
    public void showLogin(Activity activity) {
        super.showLogin(activity);
        // The login outcome is reported asynchronously through onLoginSucc or onLoginFailed. The
        // exceptions caught below are only printed, so the caller gets no login callback for them.
        try {
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLogout(Activity activity) {
        super.showLogout(activity);
        // The outcome arrives through onLogoutSucc or onLogoutFailed. Exceptions are only printed.
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showExit(Activity activity) {
        super.showExit(activity);
        try {
            // The outcome arrives through onExitSucc or onExitCanceled. Exceptions are only
            // printed, so no ExitResult is sent for them.
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initSdk(Activity activity, ShunbSdkListener.InitListener initListener) {
        super.initSdk(activity, initListener);
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        Intent intent = activity.getIntent();
        // A missing launch intent fails init at once. The receiver is never registered in this
        // case, so no later channel events are handled.
        if (intent == null) {
            InitResult result = new InitResult().setFail().setErrorMsg("intent is null");
            onSdkInitCallBack(result);
        } else {
            UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
            int gameId = -1;
            String screenOrientation = "landscape";
            // If reading the metadata throws, for example because metaData is null, the defaults
            // stay in place: landscape and game id -1. A missing game id key with metaData present
            // gives Bundle's default of 0 instead.
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                screenOrientation = ai.metaData.getString("TALVAVIA_SDK_APP_SCREENORIENTATION");
                gameId = ai.metaData.getInt("TALVAVIA_SDK_ALIGAMESDK_GAME_ID");
            } catch (Exception e) {
                e.printStackTrace();
                showMsg(getReadConfigExceptionMsg());
            }
            // 未配置屏幕方向时按横屏处理
            if (screenOrientation == null || screenOrientation.endsWith("landscape")) {
                screenOrientation = "landscape";
            } else {
                screenOrientation = "portrait";
            }
            printInfo(screenOrientation + " " + gameId + " ");
            String pullUpInfo = intent.getDataString(); // 获取输入的拉起信息
            // When the intent has no data URI, the "data" string extra is used instead. That extra
            // may also be null.
            if (TextUtils.isEmpty(pullUpInfo)) {
                pullUpInfo = intent.getStringExtra("data");
            }
            ParamInfo gameParamInfo = new ParamInfo();
            gameParamInfo.setGameId(gameId); // 配置接入的游戏ID
            gameParamInfo.setOrientation("landscape".equals(screenOrientation) ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
            gameParamInfo.setEnableUserChange(true);// 显示切换账号按钮
            SDKParams gameSdkParams = new SDKParams();
            gameSdkParams.put("gameParams", gameParamInfo);
            gameSdkParams.put("pullup_info", pullUpInfo);
            gameSdkParams.put("debugMode", false);
            // Success or failure normally arrives through onInitSucc or onInitFail. Only a
            // synchronous AliLackActivityException reports failure directly.
            try {
                /* 进入sdk */
                UCGameSdk.defaultSdk().initSdk(activity, gameSdkParams);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
                InitResult result = new InitResult().setFail().setErrorMsg(e.toString());
                onSdkInitCallBack(result);
            }
        }
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        /* sdk初始化成功 */
        @Subscribe(event = 1)
        private void onInitSucc() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Success is reported with the base class's stock message, not a text from the
                    // channel.
                    InitResult result = new InitResult().setSeccuss().setErrorMsg(getInitSuccessMsg());
                    onSdkInitCallBack(result);
                }
            });
        }

        /* sdk初始化失败 */
        @Subscribe(event = 2)
        private void onInitFail(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    InitResult result = new InitResult().setFail().setErrorMsg(msg);
                    onSdkInitCallBack(result);
                }
            });

        }

        /* 登录成功，获取 sid */
        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The sid is the only credential the channel supplies, so it is used as both
                    // uid and ext token. Name, platform, nickname and avatar are sent empty.
                    printInfo(sid);

                    LoginParams params = new LoginParams();
                    params.setUid(sid).setExt(sid).setUserName("").setPf("").setNickName("").setAvatar("");
                    // The login result reported to the game is the one from this server call, not
                    // the channel's raw success.
                    ServerApi.getInstance().login(params, new HttpCallback<LoginResult0>() {
                        @Override
                        public void callback(LoginResult0 result) {
                            onLoginCallback(result);
                        }
                    });
                }
            });

        }

        /* 登录失败 */
        @Subscribe(event = 5)
        private void onLoginFailed(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The channel's failure message is passed through unchanged as the error text.
                    LoginResult result = new LoginResult();
                    result.setFail().setErrorMsg(msg);
                    onLoginCallback(result);
                }
            });
        }

        /* 创建订单成功 */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(final OrderInfo orderInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the order details are logged. The PayResult built below is not passed
                    // to any callback, so a created order alone sends nothing to the pay listener.
                    if (orderInfo != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                        sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                        sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                        sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));

                        printInfo("onCreateOrderSucc", "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: callback orderInfo = " + sb);

                        PayResult result = new PayResult();
                        result.setSeccuss();
                        result.setErrorMsg("");
                    }
                }
            });
        }

        /* 用户关闭支付界面 */
        @Subscribe(event = 8)
        private void onPayUserExit(final OrderInfo orderInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The order details are logged only when present. The cancel result below is
                    // reported even when orderInfo is null.
                    if (orderInfo != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                        sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                        sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                        sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                        printInfo("onPayUserExit", "支付界面关闭: callback orderInfo = " + sb);
                    }

                    // setChannel marks this result the same way onExitCanceled marks a cancelled
                    // exit, and it carries the base class's cancel message.
                    PayResult result = new PayResult().setChannel().setErrorMsg(getPayCancelMsg());
                    onPayCallback(result);
                }
            });

        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // After a successful logout the base callback fires first, and then the login
                    // screen is reopened on the activity stored by initSdk.
                    LogoutResult result = new LogoutResult().setSeccuss().setErrorMsg(getLogoutSuccessMsg());
                    onLogoutCallback(result);
                    showLogin(activity);
                }
            });
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // No channel detail is available here, so the base class's generic
                    // logout-failure text is used.
                    LogoutResult result = new LogoutResult().setFail().setErrorMsg(getLogoutFailMsg());
                    onLogoutCallback(result);
                }
            });
        }

        /* 退出游戏成功 */
        @Subscribe(event = 15)
        private void onExitSucc() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 取消注册事件接收器
                    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
                    ExitResult result = new ExitResult().setSeccuss().setErrorMsg(getExitGameSuccessMsg());
                    onExitCallback(result);
                }
            });
        }

        /* 取消退出，继续游戏 */
        @Subscribe(event = 16)
        private void onExitCanceled() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A cancelled exit is reported with setChannel and an empty message, and the
                    // game keeps running.
                    ExitResult result = new ExitResult().setChannel().setErrorMsg("");
                    onExitCallback(result);
                }
            });
        }
    };

}
