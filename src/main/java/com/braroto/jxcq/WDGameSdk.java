/*
 * Connects Unity's static calls to WDSdk and reports the results back to Unity. The static entry
 * points build parameter objects and, mostly, post WDSdk calls to the UI thread of
 * UnityPlayer.currentActivity. Outcomes arrive later in the one WDResultCallback that initWDSdk
 * registers, which turns numeric result codes into UnitySendMessage calls. initWDSdk has to run
 * first, from the activity's onCreate, because it installs that callback and starts SDK init.
 * Static flags record whether init has succeeded, whether Unity asked for init before that, and
 * whether a login is active. The singleton also holds the last Facebook photo URL between parsing
 * it and sending it.
 */
package com.braroto.jxcq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wonderent.proxy.framework.bean.WDPayParam;
import com.wonderent.proxy.framework.bean.WDRoleParam;
import com.wonderent.proxy.framework.callback.WDResultCallback;
import com.wonderent.proxy.framework.global.FBOpenApi;
import com.wonderent.proxy.framework.global.FacebookInterface;
import com.wonderent.proxy.openapi.WDSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Bridge between the static calls made from Unity and WDSdk. Results go back through
 * UnitySendMessage to the GameObject named in CALLBACK_GAME_OBJECT.
 */
public class WDGameSdk {

    private static final String TAG = "WDGameSdk";
    /**
     * UnitySendMessage finds its target by name, so this must match the instantiated GameObject's
     * name exactly, including the (Clone) suffix.
     */
    private static final String CALLBACK_GAME_OBJECT = "UIRoot_MB(Clone)";

    //初始化是否成功
    public static boolean isInitSuccess = false;

    //unity 调初始化是否暂等。。。。
    public static boolean isUnityCallInitWait = false;

    /**
     * Set true after a login, an account switch or a bind succeeds, and false after a login
     * failure. A logout result reads it to choose between telling Unity and starting an account
     * switch.
     */
    private static boolean isLoginSuccess = false;

    private WDGameSdk() {
        System.out.println("Singleton has loaded");
    }

    public static WDGameSdk getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, on the first
     * getInstance call, and class initialization makes that happen only once.
     */
    private static class SingletonHolder {
        private static WDGameSdk instance = new WDGameSdk();
    }

    /**
     * unity 调用初始化 sdk
     */
    public static synchronized void initSDK() {
        Log.i(TAG, "initSDK");

        // If SDK init has not succeeded yet, only the wait flag is set and Unity gets no reply
        // now. The init-success callback then calls this method again, which takes the else
        // branch. Both paths lock WDGameSdk.class.
        if (!isInitSuccess) {
            isUnityCallInitWait = true;
        } else {
            isUnityCallInitWait = false;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read again on the UI thread. The shown code only ever sets isInitSuccess
                        // to true, so this branch normally sends onInitSucc. If sending throws, a
                        // failure message is tried instead.
                        if (isInitSuccess) {
                            UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onInitSucc", "");
                        } else {
                            UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onInitFailed", "");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onInitFailed", "");
                    }
                }
            });

        }

    }

    /**
     * Builds one role parameter and reports it to the WDSdk call chosen by type. Matching is exact
     * and case-sensitive: an unknown type is ignored and a null type throws NullPointerException.
     * Unlike most entry points, this calls WDSdk on the caller's thread.
     */
    public static void setRoleData(String type, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        Log.i(TAG, "setRoleData, type:" + type + ", roleId:" + roleId + ", roleName:" + roleName + ", roleLevel:" + roleLevel +
                ", serverId:" + serverId + ", serverName:" + serverName);

        WDRoleParam roleParam = new WDRoleParam();
        roleParam.setRoleId(roleId);
        roleParam.setRoleName(roleName);
        roleParam.setRoleLevel(roleLevel);
        roleParam.setServerId(serverId);
        roleParam.setServerName(serverName);

        if (type.equals("enterServer")) { // 进入服务器
            WDSdk.getInstance().enterGame(roleParam);
        } else if (type.equals("createrole")) { // 创建角色
            WDSdk.getInstance().createRole(roleParam);
        } else if (type.equals("levelup")) { // 升级
            WDSdk.getInstance().roleUpLevel(roleParam);
        } else if (type.equals("loginGameRole")) {                //完成新手引导
            WDSdk.getInstance().reportFinishGuide(roleParam);
        }

    }


    /**
     * The callback is installed before init is called, so the init result cannot arrive before a
     * handler exists for it.
     */
    public void initWDSdk(Bundle savedInstanceState, Activity activity) {
        Log.d(TAG, "initWDSdk");
        WDSdk.getInstance().setResultCallback(new WDResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Codes not listed below, such as 13 to 15, fall to the empty default and are
                // ignored.
                switch (code) {
                    case 1: // 初始化成功
                        Log.i(TAG, "初始化成功" + data.toString());
                        String gameId = data.optString("game_id");
                        String partnerId = data.optString("partner_id");
                        synchronized (WDGameSdk.class) { // with initSDK's check, so no request is lost
                            isInitSuccess = true;
                            if (isUnityCallInitWait) {
                                initSDK();
                            }
                        }
                        break;
                    case 2: // 初始化失败
                        Log.i(TAG, "初始化失败");
                        // Each failure starts another init with Unity's current activity, so init
                        // is retried until it succeeds, with no limit in this code.
                        WDSdk.getInstance().init(UnityPlayer.currentActivity); //重新初始化
                        break;
                    case 3: // 登录成功
                        Log.i(TAG, "登录成功:" + data.toString());
                        String uid = data.optString("uid");
                        String account = data.optString("account");
                        String token = data.optString("token");
                        // fb_photo is refreshed from this response first, so Unity receives the
                        // photo message before onLoginSucc. A missing token is sent as an empty
                        // string, because optString returns "".
                        getFacebookInfo(data);
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onGetFbPhoto", fb_photo);
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onLoginSucc", token);
                        isLoginSuccess = true;
                        break;
                    case 4: // 登录失败
                        Log.i(TAG, "登录失败");
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onLoginFailed", "");
                        isLoginSuccess = false;
                        break;
                    case 5: // 切换帐号成功
                        Log.i(TAG, "切换帐号成功" + data.toString());
                        // An account switch is reported to Unity exactly like a fresh login,
                        // carrying the new token.
                        String switchUId = data.optString("uid");
                        String switchAccount = data.optString("account");
                        String switchToken = data.optString("token");
                        getFacebookInfo(data);
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onGetFbPhoto", fb_photo);
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onLoginSucc", switchToken);
                        isLoginSuccess = true;
                        break;

                    case 6: // 切换帐号失败
                        Log.i(TAG, "切换帐号失败");
                        break;
                    case 7: // 注销成功
                        String logoutUid = data.optString("uid");
                        String logoutAccount = data.optString("account");
                        // Without an active login, this result leads straight into an account
                        // switch instead of a Unity message; with one, Unity is told through
                        // onLogoutSucc. isLoginSuccess is left unchanged here.
                        if (!isLoginSuccess) {
                            WDSdk.getInstance().switchAccount();
                        } else {
                            UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onLogoutSucc", "");
                        }
                        Log.i(TAG, "注销成功");
                        break;
                    case 8: // 注销失败
                        Log.i(TAG, "注销失败");
                        break;
                    case 9: // 支付成功
                        // Payment success and pending payment are only logged; Unity receives no
                        // message for codes 9 and 10.
                        try {
                            String payUid = data.optString("uid");
                            String orderId = data.optString("orderid");
                            String serverId = data.optString("serverid");
                            String roleId = data.optString("roleid");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "支付成功:" + data.toString());
                        break;
                    case 10: // 已支付，等待确认
                        Log.i(TAG, "已支付，等待确认");
                        break;
                    case 11: // 支付失败
                        Log.i(TAG, "支付失败");
                        // A payment failure reaches Unity as onPayUserExit, with no detail.
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onPayUserExit", "");
                        break;
                    case 12: // 退出游戏
                        Log.i(TAG, "游戏开发商处理游戏关闭游戏逻辑");
                        break;
                    case 16: // 绑定账号成功
                        Log.i(TAG, "绑定账号成功:" + data.toString());
                        String bUid = data.optString("uid");
                        String bAccount = data.optString("account");
                        String bToken = data.optString("token");

                        // Binding sends the photo under onBindFbPhoto rather than onGetFbPhoto and
                        // sends no token, but it still marks the user as logged in.
                        getFacebookInfo(data);
                        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onBindFbPhoto", fb_photo);
                        isLoginSuccess = true;
                        break;
                    case 17: // 绑定账号失败
                        Log.i(TAG, "绑定账号失败");
                        break;
                    default:
                }
            }
        });

        WDSdk.getInstance().init(activity);
        WDSdk.getInstance().onCreate(savedInstanceState);
    }


    // 获取facebook头像和邮箱地址
    private String fb_photo = "";

    /**
     * Clears fb_photo first, so a response without fb_info yields "" rather than an earlier photo.
     * fb_info is a JSON string nested inside data. A missing "photo" throws JSONException, which
     * is logged, and fb_photo stays "".
     */
    public void getFacebookInfo(JSONObject data) {
        try {
            fb_photo = "";
            String fb_info = "";
            if (data.has("fb_info")) {
                fb_info = data.getString("fb_info");
            }
            // An absent or empty fb_info skips parsing. With fb_info {"photo":"p","email":"e"},
            // fb_photo becomes "p".
            if (fb_info.length() > 0) {
                JSONObject fbObj = new JSONObject(fb_info);
                String email = fbObj.optString("email");
                fb_photo = fbObj.getString("photo");
                Log.i(TAG, "facebook 头像url:" + fb_photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录
     */
    public static void login() {
        // Returns at once. WDSdk.login runs later on the UI thread, and its outcome comes back
        // through the result callback as code 3 or 4.
        Log.i(TAG, "login");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk.getInstance().login();
            }
        });
    }


    /**
     * 绑定facebook账号接口
     */
    public static void fbGameBind() {
        // The outcome arrives through the result callback as code 16 or 17.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk.getInstance().FBGameBind();
            }
        });
    }

    /**
     * 切换账号
     */
    public static void switchAccount() {
        // Results arrive as code 5 or 6. A success is passed to Unity as onLoginSucc, the same as
        // a login.
        Log.i(TAG, "switchAccount");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk.getInstance().switchAccount();
            }
        });
    }


    /**
     * 注销
     */
    public static void logout() {
        // Results arrive as code 7 or 8. What code 7 does depends on isLoginSuccess.
        Log.i(TAG, "logout");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk.getInstance().logout();
            }
        });

    }


    /**
     * 支付
     *
     * @param ProductId 渠道号
     * @param pext      下发1.6服角色id  2.6服CP定单ID
     * @param Price     项目金额单位分目前均已元显示
     * @param CpBill    cp订单
     * @param serverId  服id
     * @param serverName  服名
     * @param roleId    //角色id
     * @param roleName //角色名
     * @param roleLevel //角色级别
     * @param ProductName //项目名
     * @param ProductDesc //项目描述
     */
    public static void pay(String ProductId, String pext, String Price, String ProductName, String ProductDesc, String CpBill, String serverId, String serverName, String roleId, String roleName, String roleLevel) {

        Log.i(TAG, "pay, ProductId:" + ProductId + ", pext:" + pext + ", Price:" +
                Price + ", ProductName:" + ProductName + ", ProductDesc:" + ProductDesc + ", CpBill:" + CpBill
                + ", serverId:" + serverId + ", serverName:" + serverName + ", roleId:" + roleId + ", roleName:" + roleName + ", roleLevel:" + roleLevel);

        // Everything is packed into the param on the calling thread. It is final so that the
        // UI-thread runnable can capture it.
        final WDPayParam payParam = new WDPayParam();
        payParam.setCpBill(CpBill);
        payParam.setProductId(ProductId);
        payParam.setProductName(ProductName);
        payParam.setProductDesc(ProductDesc);
        payParam.setServerId(serverId);
        payParam.setServerName(serverName);
        payParam.setRoleId(roleId);
        payParam.setRoleName(roleName);
        payParam.setRoleLevel(roleLevel);

        // Price arrives in the smallest unit and becomes a two-decimal string: "648" parses to
        // 648.0, divided by 100 gives 6.48, and is formatted as "6.48"; "600" gives "6.00".
        // Locale.US keeps the decimal point a dot in any device locale. A non-numeric Price throws
        // NumberFormatException here, before anything is posted.
        float amount = Float.valueOf(Price);
        String strAmount = String.format(Locale.US, "%.2f", amount / 100);  //数值除100
        Log.i(TAG, "strAmount:" + strAmount);

        payParam.setPrice(strAmount);
        payParam.setExtension(pext);

        // The outcome comes back through the result callback as code 9, 10 or 11.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk.getInstance().pay(payParam);
            }
        });


    }


    public static void exitSDK() {
        Log.i(TAG, "exitSDK");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The exit flag is cleared before Back is offered to the SDK. If the SDK
                    // reports that it handled Back, nothing more happens here; otherwise a
                    // confirmation dialog is shown.
                    WDSdk.getInstance().setIsCpExitGame(false);
                    boolean isSdkBackPressed = WDSdk.getInstance().onBackPressed();
                    if (!isSdkBackPressed) {
                        //构建退出对话框
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                UnityPlayer.currentActivity)
                                .setTitle("退出游戏")
                                .setMessage("您確定要退出遊戲麽?")

                                .setPositiveButton("確定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Confirming only notifies Unity through onExitSucc;
                                                // the activity itself is not finished here.
                                                UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, "onExitSucc", "");
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        dialog.show();
                    }
                } catch (Throwable e) {
                    // Any failure while building or showing the dialog is logged, and the exit
                    // request goes no further.
                    e.printStackTrace();
                }
            }
        });
    }


    public static void facebookLogin() {
        // Unlike the other entry points, this is not posted to the UI thread and sends nothing to
        // Unity: the result is parsed and logged only. The Facebook layer is initialized with
        // WDSdk's activity before the login, and again after a successful one.
        Log.i(TAG, "facebookLogin");
        FBOpenApi.getInstance().initSdk(WDSdk.getInstance().getActivity());
        FBOpenApi.getInstance().FBlogin("public_profile,user_friends,email", new FacebookInterface.OnFacebookLoginListener() {
            @Override
            public void onFacebookLoginFinished(int resultCode, String info) {
                if (resultCode == 1) {
                    FBOpenApi.getInstance().initSdk(WDSdk.getInstance().getActivity());
                    try {
                        // Each field is read only if it is present, so a missing key leaves "";
                        // malformed info throws JSONException, which is logged.
                        JSONObject js = new JSONObject(info);
                        String appId = "";
                        String userId = "";
                        String tokenString = "";
                        String errorCode = "";
                        if (js.has("appID")) {
                            appId = js.getString("appID");
                        }
                        if (js.has("userID")) {
                            userId = js.getString("userID");
                        }
                        if (js.has("tokenString")) {
                            tokenString = js.getString("tokenString");

                        }
                        if (js.has("ErrorCode")) {
                            errorCode = js.getString("ErrorCode");

                        }
                        Log.i(TAG, "Facebook帐号登录成功" + info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "Facebook帐号登录成功" + info);
                }
            }
        });

    }

}
