/*
 * Sets the layout named by the class's @LayoutRes and binds each @ViewRes field to the view of
 * that id name, both looked up by name in the app's resources.
 */
package com.talvavia.rhsdk.real.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvavia.rhsdk.real.annotation.LayoutRes;
import com.talvavia.rhsdk.real.annotation.ViewRes;
import com.talvavia.rhsdk.utils.LogHelper;

import java.lang.reflect.Field;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutRes layout = getClass().getAnnotation(LayoutRes.class);
        if (layout == null) return;
        setContentView(getResources().getIdentifier(layout.name(), "layout", getPackageName()));
        for (Field field : getClass().getDeclaredFields()) {
            ViewRes view = field.getAnnotation(ViewRes.class);
            if (view == null) continue;
            field.setAccessible(true);
            try {
                field.set(this, findViewById(getResources().getIdentifier(view.name(), "id", getPackageName())));
            } catch (IllegalAccessException ex) {
                e("bind " + view.name() + ": " + ex);
            }
        }
    }

    protected void e(String msg) {
        LogHelper.e(getClass().getSimpleName(), msg);
    }
}
