/*
 * The SDK's core: reads the config from the manifest's meta-data, creates the channel that it
 * names, and asks for the phone permission before the channel's init runs. PermissionActivity
 * reports through onPermissionResult; the first report of the request goes on to init, whatever
 * was granted, and a repeat is ignored.
 */
package com.talvavia.rhsdk.real;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;
import com.talvavia.rhsdk.utils.LogHelper;

public class RealShBSDK {
    private static final int REQUEST_PHONE_STATE = 1001;
    private static RealShBSDK instance;

    private Config config;
    private BaseT3Sdk channel;
    private Activity initActivity;
    private ShunbSdkListener.InitListener initListener;
    /**
     * True from the permission request until its first result.
     */
    private boolean permissionPending;

    public static synchronized RealShBSDK getInstance() {
        if (instance == null) {
            instance = new RealShBSDK();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Returns the channel, or null when the config can't be read; init then fails at once.
     */
    public BaseT3Sdk initSdk(Activity activity, ShunbSdkListener.InitListener initListener) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            config = new Config(metaData);
            channel = (BaseT3Sdk) Class.forName(metaData.getString("TALVAVIA_SDK_CHANNEL_CLASS"))
                    .getConstructor(Context.class).newInstance(activity.getApplicationContext());
        } catch (Exception e) {
            LogHelper.e("RealShBSDK", "config: " + e);
            initListener.onInitCallback(new InitResult().setFail().setErrorMsg("读取配置信息异常: " + e));
            return null;
        }
        this.initActivity = activity;
        this.initListener = initListener;
        permissionPending = true;
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.KEY_REQUEST_PERMISSION_CODE, REQUEST_PHONE_STATE);
        intent.putExtra(PermissionActivity.KEY_REQUEST_PERMISSIONS, new String[]{Manifest.permission.READ_PHONE_STATE});
        intent.putExtra(PermissionActivity.KEY_REQUEST_PERMISSION_DESC, "游戏需要读取手机状态，用于识别设备与账号安全");
        activity.startActivity(intent);
        return channel;
    }

    public void onPermissionResult(int requestCode, CRPermission[] permissions) {
        LogHelper.e("RealShBSDK", "onPermissionResult " + requestCode);
        if (requestCode != REQUEST_PHONE_STATE || !permissionPending) return;
        permissionPending = false;
        channel.initSdk(initActivity, initListener);
    }

    /**
     * The SDK's settings from the manifest; a numeric meta-data value arrives as an Integer.
     */
    public static class Config {
        private final String appId;
        private final String appKey;
        private final String channelId;
        private final String serverUrl;

        Config(Bundle metaData) {
            appId = String.valueOf(metaData.get("TALVAVIA_SDK_APP_ID"));
            appKey = String.valueOf(metaData.get("TALVAVIA_SDK_APP_KEY"));
            channelId = String.valueOf(metaData.get("TALVAVIA_SDK_CHANNEL_ID"));
            serverUrl = String.valueOf(metaData.get("TALVAVIA_SDK_SERVER_URL"));
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }
}
