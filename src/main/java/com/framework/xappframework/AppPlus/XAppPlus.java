/*
 * Base class for native plugins: each plugin reaches Android services through getContext, which
 * uses the context of its own web view or, when it has none, of XAppWebView.Current.
 */
package com.framework.xappframework.AppPlus;

import android.content.Context;

import com.framework.xappframework.Framework.XAppWebView;

/*************************************************
 描    述：原生插件基类
 *************************************************/
public abstract class XAppPlus {

    private Context context;
    private XAppWebView xAppWebView;

    public XAppPlus() {
    }

    public Context getContext() {
        return getXAppWebView().getContext();
    }

    public XAppWebView getXAppWebView() {
        // With no web view of its own, XAppWebView.Current is used, so it must be set before a
        // plugin calls getContext.
        if (xAppWebView == null) {
            return XAppWebView.Current;
        }
        return xAppWebView;
    }
}
