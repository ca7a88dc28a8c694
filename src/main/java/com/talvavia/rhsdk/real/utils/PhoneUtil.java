/*
 * Permission checks for PermissionActivity.
 */
package com.talvavia.rhsdk.real.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.utils.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PhoneUtil {

    /**
     * True when the name is one of the permissions that Android declares.
     */
    public static boolean isValidPermission(String permission) {
        for (Field field : Manifest.permission.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            try {
                if (permission.equals(field.get(null))) return true;
            } catch (IllegalAccessException e) {
                LogHelper.e("PhoneUtil", e.toString());
            }
        }
        return false;
    }

    /**
     * The permission's current state; with log set, the state is also logged.
     */
    public static CRPermission checkPermission(Context context, String permission, boolean log) {
        int code = context.checkPermission(permission, Process.myPid(), Process.myUid());
        CRPermission result = new CRPermission(permission).setCode(code)
                .setDescribe(code == PackageManager.PERMISSION_GRANTED ? "应用已被授权" : "应用已被禁止授权");
        if (log) LogHelper.e("PhoneUtil", permission + " " + result.getDescribe());
        return result;
    }
}
