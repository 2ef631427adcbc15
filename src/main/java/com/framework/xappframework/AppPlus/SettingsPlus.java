/*
 * Stores string settings in the private SharedPreferences file named XApp, opened once per
 * instance in the constructor.
 */
package com.framework.xappframework.AppPlus;

import android.content.Context;
import android.content.SharedPreferences;

/*************************************************
 描    述：设置相关
 *************************************************/
public class SettingsPlus extends XAppPlus {
    SharedPreferences settings = null;
    public SettingsPlus()
    {
        super();
        // Needs a current web view at construction time, since getContext resolves through
        // XAppPlus.
        settings = this.getContext().getSharedPreferences(
                "XApp", Context.MODE_PRIVATE);
    }

    public void SetValue(String key,String value)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }
    public String GetValue(String key)
    {
        // Returns null for a missing key.
        return settings.getString(key, null);
    }
    public boolean ContainsKey(String key)
    {
        return settings.contains(key);
    }
}
