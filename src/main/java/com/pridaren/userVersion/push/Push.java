/*
 * Base for push backends, with a single static instance holding the server URL, user ID, token and
 * bound flag. The subclass supplies registerPush to obtain a token. bindToServer then posts the
 * binding on a background thread and sets isBind only when the server answers "1".
 */
package com.pridaren.userVersion.push;

import android.util.Log;

import com.framework.xappframework.Command.HttpHelper;
import com.framework.xappframework.Framework.XApp;

public abstract class Push {
    private static final String TAG = "KCMiPush";
    private static Push instance = null;

    public static Push getInstance() {
        return instance;
    }

    public static void setInstance(Push instance) {
        Push.instance = instance;
    }

    private static String PostToken = null;
    /**
     * Stays -1 until a subclass sets its backend code, which is sent as pushType.
     */
    private int pushType = -1;

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    private String postUrl;
    private int userId = -1;
    /**
     * Written from the posting thread and read by callers; it reads false while a post is in
     * flight.
     */
    private boolean isBind = false;

    /**
     * @param url    绑定service接口
     * @param userId 对应用户ID
     */
    public void bind(String url, int userId) {
        this.postUrl = url;
        this.userId = userId;
    }

    public boolean isBind() {
        return isBind;
    }

    public void unRegisterPush() {
        postUrl = null;
        userId = -1;
        isBind = false;
        token = null;
    }

    private String token = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        Log.d(TAG, "setToken:" + token);
        this.token = token;
        XApp.log("Push", "setToken:" + token);
    }

    abstract public void registerPush();

    public void bindToServer() {
        // Without a token or URL nothing is sent and isBind keeps its value, so bind and
        // registerPush must run first.
        if (getToken() != null && postUrl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isBind = false;
                        // For user 42, type 0 and token abc, the body is
                        // userID=42&deviceType=0&pushType=0&token=abc.
                        String param = "userID=" + userId;
                        param += "&deviceType=0";
                        param += "&pushType=" + pushType;
                        param += "&token=" + getToken();
                        Log.d("Push", param);
                        String result = HttpHelper.sendPost(postUrl, param);
                        Log.d("Push", result);
                        if ("1".equals(result)) {
                            isBind = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }).start();

        }
    }
}
