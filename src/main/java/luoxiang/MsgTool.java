/*
 * The bridge between the web page and the app. The engine hands each JSON message of the page to
 * msgToNative, which passes it to the listener; sendMsgToWeb runs the page's msgToWeb with a
 * message through the engine. The user_info message waits until the page has sent game_start,
 * and goes to the page once. Also the device facts that game_info reports.
 */
package luoxiang;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvavia.rhsdk.real.crypto.SignAlgorithm;
import com.talvavia.rhsdk.real.crypto.SignHelper;
import com.talvavia.rhsdk.real.utils.PhoneUtil;
import com.talvavia.rhsdk.utils.LogHelper;

import java.util.Locale;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;

public class MsgTool {
    public interface ReceiveDataListener {
        void onReceive(String msgJson);
    }

    private static ReceiveDataListener listener;
    private static String userInfo;
    private static boolean gameStarted;

    public static void setWebMsgListener(ReceiveDataListener receiveDataListener) {
        listener = receiveDataListener;
    }

    /**
     * The engine's entry for each message of the page.
     */
    public static void msgToNative(String msgJson) {
        LogHelper.e("MsgTool", "from web: " + msgJson);
        ReceiveDataListener receiver = listener;
        if (receiver != null) receiver.onReceive(msgJson);
    }

    public static void sendMsgToWeb(String msgJson) {
        LogHelper.e("MsgTool", "to web: " + msgJson);
        ConchJNI.RunJS("window.msgToWeb(" + JSONObject.quote(msgJson) + ")");
    }

    public static synchronized void setUserInfo(String info) {
        userInfo = info;
        sendUserInfo();
    }

    public static synchronized void setGameStart() {
        gameStarted = true;
        sendUserInfo();
    }

    private static void sendUserInfo() {
        if (gameStarted && userInfo != null) {
            sendMsgToWeb(userInfo);
            userInfo = null;
        }
    }

    public static synchronized void resetUserInfo() {
        userInfo = null;
    }

    public static synchronized void destroy() {
        listener = null;
        userInfo = null;
        gameStarted = false;
    }

    public static String getAdresseMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            LogHelper.e("MsgTool", "mac: " + e);
            return "";
        }
    }

    /**
     * The phone's device id; empty without READ_PHONE_STATE or where the system refuses it.
     */
    public static String getDeviceId(Context context) {
        if (PhoneUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE, false).getCode() != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            LogHelper.e("MsgTool", "device id: " + e);
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String md5(String text) {
        return new SignHelper(new SignAlgorithm()).sign(text);
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e("MsgTool", "package info: " + e);
            return null;
        }
    }
}
