/*
 * Bridges the page to the current push backend held by Push.getInstance, and keeps the page's
 * message callback where the messaging service can read it. Each method does nothing, or returns
 * false or null, when no backend is set.
 */
package com.pridaren.userVersion.plus;

import android.util.Log;

import com.pridaren.userVersion.push.Push;
import com.framework.xappframework.AppPlus.XAppPlus;
import com.framework.xappframework.Framework.JsCallback;

public class PushPlus extends XAppPlus {
    private final static String TAG = PushPlus.class.getCanonicalName();
    /**
     * Static so that the messaging service can reach it; a later registration replaces the earlier
     * one.
     */
    public static JsCallback MessageCallback;

    public void InitBind(String url, int userId) {
        Log.i(TAG,"InitFCM");
        Push kcPush = Push.getInstance();
        if (kcPush != null) {
            // Order matters: bind stores the URL and user, registerPush obtains the token, and
            // bindToServer needs both to post.
            kcPush.bind(url, userId);
            kcPush.registerPush();
            kcPush.bindToServer();
        }
    }

    /**
     * 注册消息回调
     */
    public void RegMessageCallback(JsCallback back) {
        MessageCallback = back;
    }

    /**
     * 获取消息绑定状态，返回是否绑定
     */
    public boolean IsBind() {
        Push kcPush = Push.getInstance();
        if (kcPush != null) {
            return kcPush.isBind();
        }
        return false;
    }

    /**
     * 获取推送Token
     */
    public String GetToken() {
        Push kcPush = Push.getInstance();
        if (kcPush != null) {
            return kcPush.getToken();
        }
        return null;
    }

    /**
     * 注销FCM服务
     */
    public void UnBind() {
        Log.i(TAG,"UnBindFCM");
        Push kcPush = Push.getInstance();
        if (kcPush != null) {
            kcPush.unRegisterPush();
        }
    }

}
