/*
 * Runs the runtime permission request as a small dialog. The intent extras supply a request code,
 * permission names and a description. Each valid name becomes a CRPermission whose code and
 * description are refreshed from PhoneUtil.checkPermission. The activity finishes at once on
 * systems below 6.0, when no names were passed, or when everything is already granted. Otherwise
 * the confirm button calls checkAndRequest, which shows the system dialog or opens a settings
 * screen. The outcome arrives in onRequestPermissionsResult, or is re-checked in onResume after
 * returning from settings. Every exit goes through finishWithResult, which passes the shared
 * permissions array to RealShBSDK.onPermissionResult.
 */
package com.talvavia.rhsdk.real.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvavia.rhsdk.real.RealShBSDK;
import com.talvavia.rhsdk.real.annotation.LayoutRes;
import com.talvavia.rhsdk.real.annotation.ResInjectType;
import com.talvavia.rhsdk.real.annotation.ViewRes;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.utils.PhoneUtil;
import com.talvavia.rhsdk.real.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限申请Activity
 */
@LayoutRes(name = "shunbsdk_activity_permission")
@SuppressWarnings({"unused"})
public class PermissionActivity extends BaseActivity {

    /**
     * 请求权限码
     */
    public static final String KEY_REQUEST_PERMISSION_CODE = "KEY_REQUEST_PERMISSION_CODE";

    /**
     * 请求权限集合
     */
    public static final String KEY_REQUEST_PERMISSIONS = "KEY_REQUEST_PERMISSIONS";

    /**
     * 权限描述
     */
    public static final String KEY_REQUEST_PERMISSION_DESC = "KEY_REQUEST_PERMISSION_DESC";

    /**
     * 取消按钮
     */
    @ViewRes(name = "shunbsdk_permission_btn_cancel", type = ResInjectType.VIEW)
    private Button cancelButton;

    // Confirm button; its click handler, set in onCreate, starts checkAndRequest.
    @ViewRes(name = "shunbsdk_permission_btn_toshow", type = ResInjectType.VIEW)
    private Button confirmButton;

    /**
     * 权限申请描述
     */
    private String description = "";

    /**
     * 请求权限集合
     */
    private CRPermission[] permissions;

    /**
     * 当前请求的权限码
     */
    private int requestCode = 0;
    // Rationale flag for each permission, recorded just before the system dialog.
    // onRequestPermissionsResult compares it with the flag after the dialog to decide whether to
    // send the user to settings.
    private final Map<String, Boolean> rationaleMap = new HashMap<>();


    @ViewRes(name = "shunbsdk_permission_tview_msg", type = ResInjectType.VIEW)
    private TextView messageView;

    /**
     * 检测当前App权限，如果没有权限触发相关申请代码
     * 6.0以前的系统不需要申请权限就已经全部授权
     */
    private void checkAndRequest() {
        // 6.0以下系统不需要申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below 6.0 every permission is marked granted with an explanatory description and
            // reported at once.
            for (CRPermission p : permissions) {
                p.setCode(PackageManager.PERMISSION_GRANTED).setDescribe("系统版本(" + Build.VERSION.SDK_INT + ")低于6.0不需要授权");
            }
            finishWithResult();
        } else {
            // allGranted re-queries every permission and overwrites its code and description
            // before answering.
            if (allGranted()) finishWithResult();
            else {
                // 申请权限
                List<CRPermission> noGrantedPermissions = new ArrayList<>();
                for (CRPermission permission : permissions) {
                    // The fresh code and description are copied onto the shared object, so
                    // finishWithResult reports them.
                    CRPermission p = PhoneUtil.checkPermission(this, permission.getPermission(), false);
                    // 设置给对象，给后面finish的时候提供权限列表数据
                    permission.setCode(p.getCode()).setDescribe(p.getDescribe());
                    if (permission.getCode() != PackageManager.PERMISSION_GRANTED) noGrantedPermissions.add(permission);
                }
                // 所有权限均已授予
                if (noGrantedPermissions.size() == 0) {
                    finishWithResult();
                } else {
                    // The app's targetSdkVersion, not the device version, chooses between the
                    // runtime request and the settings screen.
                    ApplicationInfo info = getApplicationInfo();
                    // 应用的最终sdkVersion版本是否大于23，决定使用哪个api获取权限
                    if (info.targetSdkVersion >= Build.VERSION_CODES.M) {
                        // 统计申请权限，以及是否需要给出重试申请的解释说明
                        rationaleMap.clear();
                        String[] requestPermissions = new String[noGrantedPermissions.size()];
                        String specialPermission = null;
                        for (int i = 0; i < noGrantedPermissions.size(); i++) {
                            requestPermissions[i] = noGrantedPermissions.get(i).getPermission();
                            // Recorded before the request, because the system may change this flag
                            // once the user answers the dialog.
                            rationaleMap.put(requestPermissions[i], ActivityCompat.shouldShowRequestPermissionRationale(this, requestPermissions[i]));
                            // After the loop, specialPermission is non-null if any missing
                            // permission is SYSTEM_ALERT_WINDOW.
                            specialPermission = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(requestPermissions[i]) ? requestPermissions[i] : specialPermission;
                        }
                        e("targetSdkVersion >= 23 ActivityCompat.requestPermissions");
                        if (null != specialPermission) {
                            // With an overlay permission pending, only the overlay settings screen
                            // opens and the others are not requested in this pass; onResume
                            // re-checks on return.
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                            startActivity(intent);
                        } else
                            ActivityCompat.requestPermissions(PermissionActivity.this, requestPermissions, requestCode);
                    } else {
                        // Sdk小于23的App不支持运行时权限申请，只能去设置选项寻找
                        Uri uri = Uri.parse("package:" + getPackageName());
                        // Apps targeting below 23 can only be sent to their settings page;
                        // onResume re-checks when the user comes back.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
                    }
                }
            }
        }
    }


    private void finishWithResult() {
        // Reports the request code from the intent together with the array, whose codes and
        // descriptions reflect the latest check.
        RealShBSDK.getInstance().onPermissionResult(this.requestCode, this.permissions);
        finish();
    }


    /**
     * 全部权限是否都被授予
     *
     * @return false 未全部授予， true 全部授予
     */
    private boolean allGranted() {
        // An empty array returns false.
        boolean allGranted = false;
        if (this.permissions.length == 0) return allGranted;
        int index = -1;
        for (CRPermission permission : this.permissions) {
            CRPermission p = PhoneUtil.checkPermission(this, permission.getPermission(), false);
            // 设置给对象，给后面finish的时候提供权限列表数据
            permission.setCode(p.getCode()).setDescribe(p.getDescribe());
            // The first permission sets the result and later ones are ANDed in; codes [GRANTED,
            // DENIED] give true, then false.
            if (index == -1) {
                index = 0;
                allGranted = permission.getCode() == PackageManager.PERMISSION_GRANTED;
            } else allGranted = allGranted && permission.getCode() == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * 取消请求权限，前提权限没有全部授予，那么直接back按钮可以返回权限列表和拒绝权限等信息
     */
    private void finishAsCancelled() {
        // The allGranted call refreshes all codes first. The non-granted entries then get a
        // cancellation description, but their codes are left unchanged.
        if (!allGranted()) {
            for (CRPermission p : permissions) {
                if (p.getCode() == PackageManager.PERMISSION_GRANTED) continue;
                p.setDescribe("您已取消权限申请");
            }
        }
        finishWithResult();
    }


    /**
     * 跳转到设置引导框，去打开app设置, 手动设置方便处理
     */
    private void showGoToSettingsDialog() {
        // Not cancelable, so only the two buttons close it. "去设置" leaves this activity open, and
        // onResume checks again on return.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您已经禁止弹出系统授权框,请到权限设置界面授权")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the settings route ends the request as cancelled.
                finishAsCancelled();
            }
        }).create().show();
    }

    /**
     * back系统按钮相当于的是拒绝取消请求
     */
    @Override
    public void onBackPressed() {
        // Back ends the request as cancelled instead of just closing the activity.
        finishAsCancelled();
    }


    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window type, title feature and outside-touch behaviour are set before super.onCreate.
        // The @ViewRes views are used right after super.onCreate, so they must be bound by then.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        // The window shrinks to its content so the activity looks like a dialog.
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAsCancelled();
            }
        });
        // Defaults to -1 when the extra is missing; onRequestPermissionsResult ignores results
        // with any other code.
        requestCode = getIntent().getIntExtra(KEY_REQUEST_PERMISSION_CODE, -1);
        String[] requestPermissions = getIntent().getStringArrayExtra(KEY_REQUEST_PERMISSIONS);
        description = getIntent().getStringExtra(KEY_REQUEST_PERMISSION_DESC);
        List<CRPermission> permissionList = new ArrayList<>();
        if (requestPermissions != null) {
            for (int i = 0; i < requestPermissions.length; i++) {
                // Invalid names are dropped with a toast. The exception is thrown and caught only
                // to print a stack trace, and processing continues with the remaining names.
                if (PhoneUtil.isValidPermission(requestPermissions[i])) {
                    permissionList.add(new CRPermission(requestPermissions[i]));
                } else {
                    ToastHelper.show(this, "该权限不存在 " + requestPermissions[i]);
                    try {
                        throw new IllegalArgumentException("该权限不存在 " + requestPermissions[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Valid names are copied into the array that every other method reads and updates.
        this.permissions = new CRPermission[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) this.permissions[i] = permissionList.get(i);

        // Records each permission's current status so the array is filled even if the activity
        // finishes right away.
        for (CRPermission p : this.permissions) {
            CRPermission p1 = PhoneUtil.checkPermission(this, p.getPermission(), false);
            p.setCode(p1.getCode()).setDescribe(p1.getDescribe());
        }
        permissionList.clear();
        messageView.setText(description);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRequest();
            }
        });
        // Below 6.0 there is nothing to ask, so all permissions are reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (CRPermission p : permissions) {
                p.setCode(PackageManager.PERMISSION_GRANTED).setDescribe("系统(" + Build.VERSION.SDK_INT + ")低于6.0不需要授权");
            }
            finishWithResult();
        } else {
            // Finishes immediately when no names were passed or when all are already granted;
            // otherwise the dialog waits for the confirm button.
            if (requestPermissions != null && requestPermissions.length != 0) {
                if (allGranted()) finishWithResult();
            } else finishWithResult();
        }
        rationaleMap.clear();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode != this.requestCode) return;
        // allGranted re-queries the system, so permissions granted in the dialog finish the
        // activity straight away.
        if (allGranted()) finishWithResult();
        else {
            //设置每一个权限申请的返回码
            if (grantResults != null && grantResults.length != 0) {
                boolean needShowGotoSettings = false;
                for (int i = 0; i < grantResults.length; i++) {
                    int grantCode = grantResults[i];
                    e("grantCode " + grantCode);
                    if (grantCode != PackageManager.PERMISSION_GRANTED) {
                        // A denial whose rationale flag is false both now and before the request
                        // is treated as blocked from the system dialog. For example, a flag that
                        // was false before and is false now shows the settings dialog; a flag that
                        // was true before does not. A flag not recorded, as after the activity was
                        // recreated, counts as false.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) && !Boolean.TRUE.equals(rationaleMap.get(permissions[i]))) {
                            needShowGotoSettings = true;
                            break;
                        }
                    }
                }
                if (needShowGotoSettings) {
                    showGoToSettingsDialog();
                    return;
                }
                // Each result code is copied onto the matching CRPermission; codes not listed
                // below keep their earlier description.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantCode = grantResults[i];
                    for (CRPermission permission : this.permissions) {
                        if (!permission.getPermission().equals(permissions[i])) continue;
                        permission.setCode(grantCode);
                        if (grantCode == PackageManager.PERMISSION_GRANTED) permission.setDescribe("应用已被授权");
                        else if (grantCode == 1) permission.setDescribe("应用已被禁止授权");
                        else if (grantCode == 2) permission.setDescribe("获取权限状态出错");
                        else if (grantCode == 4) permission.setDescribe("权限需要询问");
                        break;
                    }
                }
            } else {
                e("(grantResults == null || grantResults.length == 0");
                // An empty result set marks every permission with code 2 and an error description.
                for (CRPermission p : this.permissions) p.setCode(2).setDescribe("获取权限状态出错");
            }
            // Reached after the codes are updated or marked as errors, unless the settings dialog
            // was shown.
            finishWithResult();
        }
    }


    @Override
    protected void onResume() {
        // Also runs when returning from a settings screen; if everything is now granted, the
        // result is reported and the activity closes.
        super.onResume();
        // 从设置界面返回后，检测权限是否全部授权
        if (allGranted()) finishWithResult();
    }
}
