/*
 * Callbacks of the SDK to the game. Logout and exit can ask the game to show its own dialog: when
 * useCustomDialog returns true, the SDK calls showCustomDialog with the action to run on confirm.
 */
package com.talvavia.rhsdk;

import android.view.View;

import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayResult;

public interface ShunbSdkListener {

    interface InitListener {
        void onInitCallback(InitResult initResult);
    }

    interface LoginListener {
        void onLoginCallback(LoginResult loginResult);
    }

    interface LogoutListener {
        void onLogoutCallback(LogoutResult logoutResult);

        boolean useCustomDialog();

        void showCustomDialog(View.OnClickListener onClickListener);
    }

    interface ExitListener {
        void onExitCallback(ExitResult exitResult);

        boolean useCustomDialog();

        void showCustomDialog(View.OnClickListener onClickListener);
    }

    interface PayListener {
        void onPayCallback(PayResult payResult);
    }
}
