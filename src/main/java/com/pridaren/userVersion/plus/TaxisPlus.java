/*
 * Gives the page the stored local HTML version and a way to end the app process.
 */
package com.pridaren.userVersion.plus;

import android.content.Context;

import com.framework.xappframework.AppPlus.XAppPlus;

public class TaxisPlus extends XAppPlus {

    /**
     * 获取当前Html版本
     */
    public String GetLocalHtmlVersion() {
        // Returns "1.0.0" when no version has been saved.
        return this.getContext().getSharedPreferences("XApp", Context.MODE_PRIVATE).getString("localHtmlVersion", "1.0.0");
    }

    /**
     * 关闭程序，并退出
     */
    public void CloseApp() {
        System.exit(0);
    }

}
