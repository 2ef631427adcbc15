/*
 * Pairs a web view with a JavaScript callback name so Result can later invoke that function with
 * any arguments through invokeJsMethon.
 */
package com.framework.xappframework.Framework;

public class JsCallback {
    private XAppWebView xAppWebView;
    private String callbackName;

    public JsCallback(XAppWebView xAppWebView,String callbackName){
        this.xAppWebView=xAppWebView;
        this.callbackName=callbackName;
    }

    public void Result(Object ... params){
        xAppWebView.invokeJsMethon(this.callbackName,params);
    }

}
