/*
 * Reports device facts to callers: the telephony device id, a fixed platform name, and the model
 * and OS release read from android.os.Build. Each value is looked up on every call, with nothing
 * cached, and GetUUID needs a current web view for its context.
 */
package com.framework.xappframework.AppPlus;

import android.content.Context;
import android.telephony.TelephonyManager;

/*************************************************
 描    述：设备信息
 *************************************************/
public class DevicePlus extends XAppPlus {

    public DevicePlus() {
        super();
    }

    /**
     * 获取 设备标记码Id
     *
     * @return
     */
    public String GetUUID()
    {
        //获取手机管理器对象
        TelephonyManager telManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        //取出设备串号
        return telManager.getDeviceId();
    }
    /**
     * 设备平台
     *
     * @return
     */
    public String GetPlatform()
    {
        // Constant, the same on every device.
        return "Android";
    }
    /**
     * 设备模型
     *
     * @return
     */
    public String GetModel()
    {
        return android.os.Build.MODEL;
    }
    /**
     * 系统版本
     *
     * @return
     */
    public String GetVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }
}
