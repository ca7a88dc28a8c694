/*
 * Stand-in for the channel's sign-in and billing SDK, which can't be had here. It checks what it
 * is given and answers through the registered receivers' @Subscribe methods with the channel's
 * event numbers: init 1/2, login 4/5, pay cancelled 8, logout 13/14, exit 15/16. Login and exit
 * show plain dialogs; pay takes no money and always answers unpaid. The last role data that
 * submitRoleData accepted is kept where a run can read it.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    public static final int EVENT_INIT_SUCC = 1;
    public static final int EVENT_INIT_FAIL = 2;
    public static final int EVENT_LOGIN_SUCC = 4;
    public static final int EVENT_LOGIN_FAIL = 5;
    public static final int EVENT_PAY_USER_EXIT = 8;
    public static final int EVENT_LOGOUT_SUCC = 13;
    public static final int EVENT_LOGOUT_FAIL = 14;
    public static final int EVENT_EXIT_SUCC = 15;
    public static final int EVENT_EXIT_CANCELED = 16;

    private static final String[] PAY_KEYS = {"cpOrderId", "amount", "accountId", "sign"};
    private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};

    private static UCGameSdk instance;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean inited;
    private boolean loggedIn;
    private int orders;
    private SDKParams lastRoleData;

    public static synchronized UCGameSdk defaultSdk() {
        if (instance == null) {
            instance = new UCGameSdk();
        }
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Needs the game parameters with a positive game id.
     */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException("activity is null");
        Object gameParams = params == null ? null : params.get("gameParams");
        if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
            inited = true;
            send(EVENT_INIT_SUCC);
        } else {
            int gameId = gameParams instanceof ParamInfo ? ((ParamInfo) gameParams).getGameId() : 0;
            send(EVENT_INIT_FAIL, "游戏ID无效: " + gameId);
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        new AlertDialog.Builder(activity)
                .setTitle("渠道账号登录")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    String name = account.getText().toString().trim();
                    if (name.isEmpty()) {
                        send(EVENT_LOGIN_FAIL, "账号不能为空");
                    } else {
                        loggedIn = true;
                        send(EVENT_LOGIN_SUCC, "sid_" + name);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> send(EVENT_LOGIN_FAIL, "用户取消登录"))
                .show();
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (loggedIn) {
            loggedIn = false;
            send(EVENT_LOGOUT_SUCC);
        } else {
            send(EVENT_LOGOUT_FAIL);
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity)
                .setMessage("确定要离开游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> {
                    loggedIn = false;
                    send(EVENT_EXIT_SUCC);
                })
                .setNegativeButton("继续游戏", (dialog, which) -> send(EVENT_EXIT_CANCELED))
                .show();
    }

    /**
     * Makes the order and answers as if the player closed the pay screen without paying.
     */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        requireKeys(params, PAY_KEYS);
        String orderId = "UC" + System.currentTimeMillis() + "_" + (++orders);
        send(EVENT_PAY_USER_EXIT, new OrderInfo(orderId, Float.parseFloat(String.valueOf(params.get("amount"))), 0, "未支付"));
    }

    public void submitRoleData(Context context, SDKParams params) throws AliNotInitException, AliLackActivityException {
        if (context == null) throw new AliLackActivityException("context is null");
        if (!inited) throw new AliNotInitException("sdk not init");
        requireKeys(params, ROLE_KEYS);
        lastRoleData = (SDKParams) params.clone();
    }

    public SDKParams getLastRoleData() {
        return lastRoleData;
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) throw new AliLackActivityException("activity is null");
        if (!inited) throw new AliNotInitException("sdk not init");
    }

    private static void requireKeys(SDKParams params, String[] keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || String.valueOf(value).isEmpty()) {
                throw new IllegalArgumentException("缺少参数 " + key);
            }
        }
    }

    private void send(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) continue;
                method.setAccessible(true);
                try {
                    method.invoke(receiver, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("event " + event, e);
                }
            }
        }
    }
}
