/*
 * Hosts a web game inside a native engine view and bridges it to the ShBSDK account and payment
 * SDK. onCreate sets fullscreen window flags, estimates the display cutout and shows a loading
 * screen with an animated clip-drawable progress bar, then builds the engine and starts the SDK; a
 * successful SDK init opens login. Messages from the game page arrive as JSON through MsgTool's
 * listener and are dispatched by their "type" to handlers for loading progress, payment, role
 * upload, clipboard and back navigation, and replies go back through MsgTool.sendMsgToWeb. Login
 * and resource loading can finish in either order, so user info is handed to the page only once
 * both are done, and device info is sent only once the page has asked and the cutout is known.
 * Activity lifecycle calls are forwarded to the SDK and, once it has been created, to the engine.
 */
package demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qqy.xbdhd.aligames.R;
import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.ExitResult;
import com.talvavia.rhsdk.entity.InitResult;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.entity.LogoutResult;
import com.talvavia.rhsdk.entity.PayParams;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.entity.RoleData;
import com.talvavia.rhsdk.utils.LogHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import luoxiang.MsgTool;
import luoxiang.Rom;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Engine plugin and its runtime proxy, both created in initEngine; the proxy is attached to
     * the plugin before the plugin is initialized.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Request code for the network settings screen; checkApkUpdate passes it to settingNetwork, so
     * a result with this code makes onActivityResult run the update check again.
     */
    public static final int AR_CHECK_UPDATE = 1;

    /**
     * Set at the end of initEngine; the pause, resume and destroy hooks call into mPlugin only
     * once this is true.
     */
    boolean isLoad = false;
    boolean isExit = false;

    /**
     * Result of the last SDK init callback; false until that callback reports success.
     */
    private boolean mSDKInited = false;

    /**
     * Order matters here: window flags are set before setContentView, the cutout estimate comes
     * before getCutoutHeight installs its insets listener, and the views are looked up before
     * resetLogo, initGame and the SDK callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("xxx", " ****** onCreate ****** ");

        // On API 28+ the window may draw into the short-edge cutout area, and the status and
        // navigation bars are hidden in sticky immersive mode, so a swipe shows them only briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //android 9.0版本
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            //使用 KITKAT 以下版本
            getWindow().getDecorView().setSystemUiVisibility(8);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // mCutoutHeight is a fraction of the real screen height, not a pixel count. On API 28+ it
        // is set to -1, meaning unknown, until getCutoutHeight replaces it from the window insets;
        // getGameInfo refuses to send while it is negative. On API 26 and 27 it is estimated at
        // once from vendor-specific probes, and below API 26 it stays 0.
        mCutoutHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mCutoutHeight = -1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The first probe also extends the layout into the notch through setDisplayInNotch,
            // then divides the system notch_height dimension by the screen height; for example, 89
            // px on a 2340 px screen gives about 0.038.
            if (isNotch()) {
                setDisplayInNotch(this);
                mCutoutHeight = getNotchHeight(this)/getScreenHeight();
            } else if (hasNotch(this)) {
                // The property value is split on the colon, the part after the colon is split on
                // commas, and the second comma field is taken as the cutout height in pixels. For
                // a value shaped "a:b,80" on a 2400 px screen this gives 80/2400 ≈ 0.033. A value
                // with fewer parts leaves the height at 0, and Float.valueOf throws if the field
                // is not numeric.
                String screenValue = getScreenValue();
                String[] parts = screenValue.split(":");
                if (parts.length >= 2) {
                    String[] fields = parts[1].split(",");
                    if (fields.length >= 2) {
                        mCutoutHeight = Float.valueOf(fields[1])/getScreenHeight();
                    }
                }
            } else if (vivoHasNotch()) {
                // No size is read here, so a fixed 32 dp is assumed; at density 3.0 that is 96 px,
                // or 0.04 of a 2400 px screen.
                mCutoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics())
                        / getScreenHeight();
            }
        }

        setContentView(R.layout.lx_loading_view);

        // Only installs a listener, and only on API 28+; the cutout value it produces arrives
        // later, on the first insets dispatch.
        getCutoutHeight();

        mTips = findViewById(R.id.textView);
        ImageView pb = findViewById(R.id.lx_pb_progress);

        mClipDrawable = (ClipDrawable) pb.getDrawable();

        // ClipDrawable levels run from 0 to 10000, so these bounds reveal between about 3.8% and
        // 96.2% of the bar image.
        mClipStart = 382;
        mClipEnd = 9617;
        mClipDrawable.setLevel(mClipStart);

        // Idle animation that runs until real progress arrives. Every 100 ms the level grows by
        // 200, and once it has passed mClipEnd it snaps back to mClipStart. Starting at 382 the
        // level climbs to 9582, then 9782, and restarts on the next tick, a cycle of about 4.8 s.
        // onLoading cancels this timer, or onDestroy if no progress came.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The level is read on the timer thread, but each write is posted with
                // runOnUiThread so the view update happens on the UI thread.
                final int level = mClipDrawable.getLevel();

                if (mClipDrawable.getLevel() <= mClipEnd) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mClipDrawable.setLevel(level + 200);
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mClipDrawable.setLevel(mClipStart);
                        }
                    });
                }
            }
        };

        mTimer.schedule(task, 0, 100);

        mLoadingView = findViewById(R.id.rl_bg);
        mTips.setText(getString(R.string.init_sdk));

        mRlTips = findViewById(R.id.rl_tips);
        mRlPro = findViewById(R.id.rl_progressbar);
        mRlDoubi = findViewById(R.id.rl_doubi);

        // The progress and tip rows stay hidden until a login succeeds; the login listener shows
        // them and the logout listener hides them again.
        mRlTips.setVisibility(View.INVISIBLE);
        mRlPro.setVisibility(View.INVISIBLE);

        resetLogo();

        // initGame registers the MsgTool listener, builds the engine and calls initSdk, all before
        // the SDK's onCreate hook is forwarded below.
        initGame();

        ShBSDK.getInstance().onCreate(this);
    }

    /**
     * Cutout height as a fraction of screen height, where a negative value means not yet measured;
     * onCreate always overwrites this initial value.
     */
    private float mCutoutHeight = -1;
    /**
     * The "user_info" message built from the last successful login. Non-null means an account has
     * logged in, and it is cleared when the SDK exit succeeds.
     */
    private String mUserInfo;
    private RelativeLayout mRlTips;
    private RelativeLayout mRlPro;
    private RelativeLayout mRlDoubi;
    private ClipDrawable mClipDrawable;
    private Timer mTimer;
    /**
     * Clip-drawable level bounds for the progress bar, shared by the idle animation and onLoading.
     */
    private int mClipStart;
    private int mClipEnd;
    /**
     * Time of the last back press that showed the exit toast; confirmExit measures its two-second
     * window from this value.
     */
    private long mPreTime = 0;
    private RelativeLayout mLoadingView;
    private TextView mTips;
    /**
     * Becomes true once the page reports 100% resource progress. Together with mUserInfo, it
     * decides when user info is handed to the page.
     */
    private boolean mResLoaded;
    private String mToken;

    /**
     * Lays out the two logo images from a 1080x1920 design. The scale follows the screen width
     * when h/w evaluates to at least 1, and the height otherwise. On a 1440x2560 screen, h/w is 1,
     * so the scale is 1440/1080 ≈ 1.333: the first image becomes 1440x1605 at y 160 and the second
     * 1456x817 at y 1000.
     */
    private void resetLogo() {
        float wSrc = 1080;
        float hSrc = 1920;
        float imgwSrc = 1080;
        float imghSrc = 1204;

        float ipadding = 120;
        float wa = 1092f;
        float ha = 613.2f;
        float ipaddingScreen = 750;

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        float scale = 0;

        if ((h/w) >= 1.0f) {
            scale = w / wSrc;
        } else {
            scale = h / hSrc;
        }

        ImageView imageview = findViewById(R.id.icon);
        ViewGroup.LayoutParams params = imageview.getLayoutParams();
        params.width = (int)(imgwSrc*scale);
        params.height = (int)(imghSrc*scale);
        imageview.setLayoutParams(params);
        imageview.setY(ipadding*scale);

        imageview = findViewById(R.id.imageView);

        params = imageview.getLayoutParams();
        params.width = (int)(wa*scale);
        params.height = (int)(ha*scale);
        imageview.setLayoutParams(params);
        imageview.setY(ipaddingScreen*scale);
    }

    /**
     * The MsgTool listener is registered before the engine is created and initialized, and initSDK
     * runs last; its init callback opens the login screen.
     */
    private void initGame() {
        setMsgtoolListener();

        initEngine();

        initSDK();
    }

    /**
     * The login, logout and exit listeners are registered before initSdk, so they are already in
     * place when init succeeds and showLogin is called.
     */
    private void initSDK() {
        LogHelper.debug = true;
        ShBSDK.getInstance().setLoginListener(new ShunbSdkListener.LoginListener() {
            @Override
            public void onLoginCallback(LoginResult loginResult) {
                Log.d("xxx", " sb 登录 " + loginResult.toString());
                if (loginResult.isSeccuss()) {

                    // A non-null mUserInfo means an account was already logged in, so the page is
                    // first told to change account before the new user info replaces the old.
                    if (mUserInfo != null) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "change_account");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MsgTool.sendMsgToWeb(obj.toString());
                    }

                    mRlPro.setVisibility(View.VISIBLE);
                    mRlTips.setVisibility(View.VISIBLE);
                    mRlDoubi.setVisibility(View.VISIBLE);

                    // Builds the user_info message and stores it in mUserInfo. setUserInfo
                    // forwards it only if resources have finished loading; otherwise onLoading
                    // forwards it when progress reaches 100.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "user_info");
                        JSONObject data = new JSONObject();
                        data.put("uid", loginResult.getUid());
                        data.put("avatar", loginResult.getAvatar());
                        data.put("nickname", loginResult.getNickName());
                        data.put("username", loginResult.getUserName());
                        mToken = loginResult.getToken();
                        data.put("token", mToken);
                        data.put("bundle_id", "android");
                        jsonObject.put("data", data);
                        mUserInfo = jsonObject.toString();
                        setUserInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("xxx", " sb 登录 json 解析出错:" + e.toString());
                    }

                } else {
                    // Any unsuccessful login result reopens the login screen straight away.
                    ShBSDK.getInstance().showLogin(MainActivity.this);
                }
            }
        });

        ShBSDK.getInstance().setLogoutListener(new ShunbSdkListener.LogoutListener() {
            @Override
            public void onLogoutCallback(LogoutResult logoutResult) {
                Log.d("xxx", " sb 退成登录 " + logoutResult.toString());
                if (logoutResult.isSeccuss()) {
                    // On logout the loading screen is brought back over the game with its rows
                    // hidden, and the page is told to change account, returning to the state
                    // before the first login.
                    MsgTool.resetUserInfo();

                    mLoadingView.setVisibility(View.VISIBLE);
                    mRlPro.setVisibility(View.INVISIBLE);
                    mRlTips.setVisibility(View.INVISIBLE);
                    mRlDoubi.setVisibility(View.INVISIBLE);

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", "change_account");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MsgTool.sendMsgToWeb(obj.toString());
                }
            }

            // Returning true here goes together with showCustomDialog below, which shows this
            // activity's own dialog. Its confirm button dismisses the dialog and then runs the
            // listener the SDK passed in, with a null view; cancel only dismisses.
            @Override
            public boolean useCustomDialog() {
                return true;
            }

            @Override
            public void showCustomDialog(final View.OnClickListener onClickListener) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("确定要退出登录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                onClickListener.onClick(null);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });

        ShBSDK.getInstance().setExitListener(new ShunbSdkListener.ExitListener() {
            public void onExitCallback(ExitResult exitResult) {
                Log.d("xxx", " 退出: " + exitResult.toString());
                // Only a successful exit clears the stored login, so the next login is not treated
                // as an account change.
                if(exitResult.isSeccuss()){
                    //注销，退出登陆
                    mUserInfo = null;
                }


            }

            // Same custom-dialog pattern as for logout, but the dialog asks whether to quit the
            // game.
            @Override
            public boolean useCustomDialog() {
                return true;
            }

            @Override
            public void showCustomDialog(final View.OnClickListener onClickListener) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                onClickListener.onClick(null);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }


        });



        ShBSDK.getInstance().initSdk(this, new ShunbSdkListener.InitListener() {
            @Override
            public void onInitCallback(InitResult initResult) {
                Log.d("xxx", "初始化: " + initResult.toString());

                // The init result is kept in mSDKInited. On failure the SDK's error text is shown
                // as a toast and init is not retried; on success login opens.
                mSDKInited = initResult.isSeccuss();

                if (!mSDKInited) {
                    Toast.makeText(MainActivity.this, initResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    ShBSDK.getInstance().showLogin(MainActivity.this);
                }
            }
        });
    }

    public void initEngine() {
        // Options are set and the runtime proxy is attached before game_plugin_init, and the
        // engine's view is then added into the rl_egret container.
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        String gameUrl = "https://cdn.game.example/games/demo/zhs/index.html";
        mPlugin.game_plugin_set_option("gameUrl", gameUrl);
        mPlugin.game_plugin_init(3);
        View view = mPlugin.game_plugin_get_view();
        RelativeLayout layout = findViewById(R.id.rl_egret);
        layout.addView(view);
        // Marks the engine as ready for the lifecycle hooks below.
        isLoad = true;
    }

    /**
     * Called from both the login callback and onLoading. Whichever of the two conditions is met
     * last triggers the hand-over, so login and resource loading may finish in either order.
     */
    private void setUserInfo() {
        if (mResLoaded && mUserInfo != null) {
            MsgTool.setUserInfo(mUserInfo);
        }
    }

    /**
     * Fills PayParams from the page's pay message and posts the SDK pay call to the UI thread; a
     * message missing a field starts no payment. Only a successful result shows a toast; other
     * results are only logged.
     */
    final void pay(JSONObject data) {
        final PayParams payParams = new PayParams();
        try {

            payParams.setOrder(data.getString("orderid"));
            payParams.setProductName(data.getString("name"));
            payParams.setPrice(data.getString("price"));
            payParams.setPaySign(data.getString("sign"));
            payParams.setExt(data.getString("ext"));
            payParams.setToken(data.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.d("xxx", " pay = " + payParams.toString());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShBSDK.getInstance().pay(MainActivity.this, payParams, new ShunbSdkListener.PayListener() {
                    @Override
                    public void onPayCallback(PayResult payResult) {
                        Log.d("xxx", " sb 支付:" + payResult.toString());
                        if (payResult.isSeccuss()) {
                            Toast.makeText(MainActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * When the config's network check is off this always reports connected; otherwise it needs an
     * active network that is both available and connected.
     */
    public boolean isOpenNetwork(Context p_cContext) {
        if (!config.GetInstance().m_bCheckNetwork)
            return true;

        ConnectivityManager cConnManager = (ConnectivityManager) p_cContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return !(cConnManager.getActiveNetworkInfo() == null || !cConnManager.getActiveNetworkInfo().isAvailable() || !cConnManager.getActiveNetworkInfo().isConnected());
    }

    // 打开wifi设置面板
    public void settingNetwork(final Context context, final int p_nType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 设置Title的内容
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");

        // 设置一个PositiveButton
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent intent;
                    // Build.VERSION.SDK is the API level as a string. Above level 10 the generic
                    // wireless settings action is used; older levels open the settings component
                    // directly.
                    if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }

                    ((Activity) context).startActivityForResult(intent, p_nType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Declining closes the dialog and finishes the activity passed in.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });

        AlertDialog alert = builder.create();
        // 点击对话框以外的区域是否让对话框消失
        alert.setCanceledOnTouchOutside(false);
        // 显示对话框
        alert.show();
        }

    /**
     * The check goes ahead only with a network; otherwise the settings dialog opens with request
     * code AR_CHECK_UPDATE, so returning from settings runs the check again through
     * onActivityResult. When IsHandleUpdateAPK is anything but "0", the AutoUpdateAPK instance
     * reports the outcome to the callback; with the default "0" the callback gets 1 straight away.
     */
    public void checkApkUpdate(Context p_cContext, final ValueCallback<Integer> callback) {
            if (isOpenNetwork(p_cContext)) {
                if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
                    Log.e("0", "==============Java流程 checkApkUpdate");
                    AutoUpdateAPK autoUpdateAPK = new AutoUpdateAPK(p_cContext, new ValueCallback<Integer>() {
                        @Override
                        public void onReceiveValue(Integer value) {
                            Log.e("", ">>>>>>>>>>>>>>>>>>");
                            callback.onReceiveValue(value);
                        }
                    });
                } else {
                    Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                    callback.onReceiveValue(1);
                }
            } else {
                settingNetwork(p_cContext, AR_CHECK_UPDATE);
            }
        }

    /**
     * Loads config.ini from the assets on the classpath first, because isOpenNetwork and the
     * update check both read that config. A result of 1 starts the engine; any other result
     * finishes the activity.
     */
    public void checkApkUpdate(Context p_cContext) {
        InputStream inputStream = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(inputStream);

        checkApkUpdate(p_cContext, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                if (value == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AR_CHECK_UPDATE) {
            checkApkUpdate(MainActivity.this);
        }

        // Every result is also forwarded to the SDK, whatever its request code.
        ShBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // SDK hooks run before super in onPause, onResume and onStop, and after super in onStart
        // and onRestart. The engine is paused or resumed only once initEngine has run.
        ShBSDK.getInstance().onPause(this);

        super.onPause();
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }
    }

    @Override
    protected void onResume() {
        ShBSDK.getInstance().onResume(this);

        super.onResume();
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        ShBSDK.getInstance().onNewIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShBSDK.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        ShBSDK.getInstance().onStop(this);
        super.onStop();

        Log.d("xxx", " ------- onStop ------ " + isFinishing());

        if (isFinishing()) {
            this.onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ShBSDK.getInstance().onRestart(this);
	}

    @Override
    protected void onDestroy() {
        // The engine is torn down only if it was created, the idle animation's timer is stopped,
        // and MsgTool is destroyed before the SDK's destroy hook runs.
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }

        Log.d("xxx", " ------- onDestroy ------ ");

        if (mTimer != null) {
            mTimer.cancel();
        }

        MsgTool.destroy();

        ShBSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /**
     * Exiting takes two presses within 2000 ms. A first press shows a toast and records its time;
     * because mPreTime starts at 0, the first press after launch always ends up here. A second
     * press 1500 ms later passes the check, destroys MsgTool and sends an "exit" message to the
     * page.
     */
    private void confirmExit() {
        long currTime = System.currentTimeMillis();
        if (currTime - mPreTime > 2000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.click_once_more_exit), Toast.LENGTH_SHORT).show();
                }
            });
            mPreTime = currTime;
            return;
        }

        MsgTool.destroy();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "exit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MsgTool.sendMsgToWeb(jsonObject.toString());
    }

    private void setMsgtoolListener() {
        // Each message is a JSON object with a "type" and an optional "data" object; parse errors
        // are only logged.
        MsgTool.setWebMsgListener(new MsgTool.ReceiveDataListener() {
            @Override
            public void onReceive(String msgJson) {
                String msgType = null;
                JSONObject msgData = new JSONObject();//消息内容
                try {
                    //解析消息
                    JSONObject json = new JSONObject(msgJson);
                    msgType = json.getString("type");
                    if (json.has("data")) {
                        msgData = json.getJSONObject("data");
                    }
                } catch (JSONException e) {
                    Log.e("xxx", "msgToNative parse json error " + e.toString());
                    e.printStackTrace();
                }

                // A message without a usable type is dropped.
                if (msgType==null)
                    return;
                switch (msgType) {
                    case "get_game_info":
                        // Records that the page asked for game info. If the cutout is not measured
                        // yet, getGameInfo returns, and the insets listener sends the reply later.
                        mRecGetReq = true;
                        getGameInfo();
                        break;
                    case "update_res_progress":
                        onLoading(msgData);
                        break;
                    case "game_start":
                        MsgTool.setGameStart();
                        break;
                    case "show_game":
                        showGame();
                        break;
                    case "user_info":
                        onUserInfo(msgData);
                        break;
                    case "pay":
                        pay(msgData);
                        break;
                    case "copy":
                        copy(msgData);
                        break;
                    case "change_account":
                        changeAccount();
                        break;
                    case "social":
                        onSocial(msgData);
                        break;
                    case "invalid_login":
                        // These two show SDK screens, so they are posted to the UI thread; pay and
                        // onUserInfo post their own SDK calls.
                        runOnUiThread(() -> ShBSDK.getInstance().showLogin(MainActivity.this));
                        break;
                    case "back_click":
                        runOnUiThread(() -> onBackClick());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Set when the page sends get_game_info. Together with a non-negative mCutoutHeight, it lets
     * getGameInfo reply.
     */
    boolean mRecGetReq = false;

    /**
     * Called from both the message handler and the insets listener, it returns early until both
     * the request and the cutout value are in, so whichever of the two arrives first does nothing.
     * The device id is MsgTool.md5 of the MAC, device and Android ids joined together. The cutout
     * fraction is included only when one of the three Rom checks matches.
     */
    final void getGameInfo() {
        if (mCutoutHeight < 0 || mRecGetReq == false) {
            return;
        }

        String macId = MsgTool.getAdresseMAC(this);
        String deviceId = MsgTool.getDeviceId(this);
        String androidId = MsgTool.getAndroidID(this);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "game_info");
            JSONObject data = new JSONObject();
            data.put("platform", "pulsdk");
            data.put("language_game", "zhs");
            data.put("language_pay", "zhs");
            data.put("language_sys", MsgTool.getLang());
            data.put("device_id", MsgTool.md5(macId + deviceId + androidId));
            data.put("version", MsgTool.getVersionName(this));
            data.put("code", MsgTool.getVersionCode(this));
            if (Rom.isMiui() || Rom.isOppo() || Rom.isVivo()) {
                data.put("cutout", mCutoutHeight);
            }
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MsgTool.sendMsgToWeb(jsonObject.toString());
    }

    /**
     * On API 28+ a one-shot insets listener reads the cutout's top safe inset and divides it by
     * the real screen height; for example, 120 px on a 2400 px screen gives 0.05, and no cutout
     * gives 0. It then tries to send game info, removes itself and passes the insets on to the
     * view's default handling.
     */
    private void getCutoutHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @SuppressLint("NewApi")
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

                    if (displayCutout != null) {
                        mCutoutHeight = displayCutout.getSafeInsetTop();
                        mCutoutHeight /= getScreenHeight();
                    } else {
                        mCutoutHeight = 0;
                    }

                    getGameInfo();

                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);

                    return v.onApplyWindowInsets(insets);
                }
            });

        }
    }

    /**
     * The first progress report stops the idle animation for good, and from then on the bar
     * follows real progress. A missing or unreadable value counts as 0. For progress 50 the level
     * is 382 + (int)(0.5 × 9235) = 4999.
     */
    final void onLoading(JSONObject data) {
        int progress = 0;

        if (data != null && data.has("progress")) {
            try {
                progress = data.getInt("progress");
            } catch (JSONException e) {
                Log.e("xxx", "资源加载进度 JSON 解析出错");
                e.printStackTrace();
            }
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        final int finalProgress = progress;

        runOnUiThread(() -> {
            // Set on the UI thread; posted from the bridge thread, it follows any level that the
            // idle animation had already posted.
            mClipDrawable.setLevel(mClipStart + (int)(finalProgress/100.0*(mClipEnd - mClipStart)));
            // The 100% branch runs only once: it shows the ready text, marks resources as loaded
            // and tries to hand over user info. Any later report, even another 100, shows the
            // loading percentage instead.
            if (finalProgress >= 100 && mResLoaded == false) {
                mTips.setText(R.string.ready_start);
                mResLoaded = true;
                setUserInfo();
            } else {
                mTips.setText(getString(R.string.loading)+ "("+ finalProgress + "%)");
            }
        });
    }

    final void showGame() {
        // The loading cover is hidden half a second after the page asks to show the game.
        mLoadingView.postDelayed(() -> mLoadingView.setVisibility(View.GONE), 500);
    }

    /**
     * Maps the page's role fields onto RoleData and uploads them on the UI thread. Every key is
     * required: a missing one throws before setRoleInfo is reached, so nothing is uploaded. Level
     * and VIP are narrowed to short, so values above 32767 wrap.
     */
    final void onUserInfo(JSONObject data) {
        final RoleData roleData = new RoleData();

        try {
            roleData.setRoleId(data.getLong("roleId"));
            roleData.setRoleName(data.getString("roleName"));
            roleData.setRoleLevel((short)data.getInt("roleLevel"));
            roleData.setZoneId(data.getInt("serverId"));
            roleData.setZoneName(data.getString("serverName"));
            roleData.setBalance(data.getInt("wing"));
            roleData.setVip((short)data.getInt("vip"));
            roleData.setPartyName(data.getString("allianceName"));
            roleData.setPartyId(data.getInt("allianceID"));
            roleData.setPower(data.getInt("power"));

            String type = data.getString("type");
            // An unknown type keeps the CREATE default.
            RoleData.UploadSceneType uploadType = RoleData.UploadSceneType.CREATE;

            if (type.equals("create")) {
                uploadType = RoleData.UploadSceneType.CREATE;
            } else if (type.equals("enter")) {
                uploadType = RoleData.UploadSceneType.ENTER;
            } else if (type.equals("update")) {
                uploadType = RoleData.UploadSceneType.UPDATE;
            } else if (type.equals("exit")) {
                uploadType = RoleData.UploadSceneType.EXIT;
            }

            roleData.setUploadSceneType(uploadType);

            // Age is not read from the message; a fixed 20 is always sent.
            roleData.setAge((byte)20);

            int sex = data.getInt("sex");
            // 0 maps to male, 1 to female, and any other number to none.
            if (sex == 0) {
                roleData.setGender(RoleData.Gender.MALE);
            } else if (sex == 1) {
                roleData.setGender(RoleData.Gender.FEMALE);
            } else {
                roleData.setGender(RoleData.Gender.NONE);
            }

            roleData.addExtraData("roleCTime", data.getString("createTime"));
            roleData.addExtraData("roleLevelMTime", data.getString("upgradeTime"));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShBSDK.getInstance().setRoleInfo(MainActivity.this, roleData);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A logged-in player gets the SDK's exit flow through showExit; otherwise the double-press
     * exit in confirmExit is used.
     */
    final void onBackClick() {


        Log.d("xxx", " on back click sdk inited = " + ShBSDK.getInstance().isLogin());
        if (ShBSDK.getInstance().isLogin()) {
            ShBSDK.getInstance().showExit(this);
        } else {
            confirmExit();
        }
    }

    final void changeAccount() {
        return;
    }

    final void onSocial(JSONObject data) {
        String type = null;
        if (data != null) {
            try {
                type = data.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (type == null)
            return;

        switch (type) {
            case "share":
                break;
            case "like":
                break;
            case "invite":
                break;
        }
    }

    /**
     * Copies data.text to the clipboard as plain text; if the text or the clipboard service is
     * missing, the clipboard is left unchanged.
     */
    final void copy(JSONObject data) {
        String text = null;

        try {
            text = data.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (text == null)
            return;

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null)
            return;
        ClipData clipData = ClipData.newPlainText("simple text copy", text);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Uses the real metrics, so the height includes the system bars; every cutout fraction is
     * divided by this value.
     */
    private float getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class by reflection.
     * Any failure, including the class being absent, counts as no notch.
     */
    private static boolean isNotch() {
        boolean isNotch = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            isNotch = ((Integer) get.invoke(null, new Object[]{"ro.miui.notch", 0})).intValue() == 1;
        } catch (Throwable th) {

        }
        return isNotch;
    }

    /**
     * addExtraFlags is called by reflection, and any failure is ignored, leaving the window flags
     * unchanged.
     */
    public void setDisplayInNotch(final Activity activity) {
        try {
            Method method = android.view.Window.class.getMethod("addExtraFlags", new Class[]{int.class});
            // MIUI-specific extra window flags that let the layout extend into the notch area
            method.invoke(activity.getWindow(), new Object[]{
                    0x00000100 | 0x00000200 | 0x00000400});
        } catch (Exception e) {

        }
    }

    /**
     * getIdentifier returns 0 when the system has no such dimension, and the height then stays 0.
     */
    public static int getNotchHeight(Context context) {
        int h = 0;
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            h = context.getResources().getDimensionPixelSize(resourceId);
        }

        return h;
    }

    /**
     * Asks the package manager for a vendor feature flag; any throwable gives false.
     */
    public boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Reads a string system property by reflection. On failure the initial value is returned,
     * which does not split into the two parts onCreate needs, so the height stays 0.
     */
    private static String getScreenValue() {
        String ret = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            ret = (String) method.invoke(null, "ro.oppo.screen.heteromorphism");
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Loads a vendor class through this class loader and calls its static isFeatureSupport. Each
     * kind of failure is logged and gives false.
     */
    public boolean vivoHasNotch() {
        boolean ret = false;
        try {
            ClassLoader classLoader = this.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }
        return ret;
    }
}
