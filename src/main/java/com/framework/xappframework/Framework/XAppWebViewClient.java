/*
 * A WebViewClient that keeps its web view but overrides none of the default behaviour.
 */
package com.framework.xappframework.Framework;

import android.webkit.WebViewClient;

public class XAppWebViewClient extends WebViewClient {
    private XAppWebView xAppWebView;

    public XAppWebViewClient(XAppWebView xAppWebView) {
        this.xAppWebView = xAppWebView;
    }
}
