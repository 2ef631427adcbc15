/*
 * Hosts a local web app inside a WebView and acts as the bridge between its page script and native
 * plugin classes. The constructor configures the settings, records each plugin class under a
 * script-facing name and registers a network listener. scriptMessageProcess turns a JSON message
 * naming a plugin, method and parameters into a reflective call and returns the result as JSON.
 * Calls back into the page all go through evalJavascript, which runs on the view's own thread. The
 * statics Current, MainActivity and wwwrootPath are set by each constructor call, so the newest
 * view wins, and paths are only valid after one has been built.
 */
package com.framework.xappframework.Framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.xappframework.AppPlus.AudioPlus;
import com.framework.xappframework.AppPlus.CameraPlus;
import com.framework.xappframework.AppPlus.DevicePlus;
import com.framework.xappframework.AppPlus.FileManagerPlus;
import com.framework.xappframework.AppPlus.NativeUIPlus;
import com.framework.xappframework.AppPlus.NetworkPlus;
import com.framework.xappframework.AppPlus.NotificationPlus;
import com.framework.xappframework.AppPlus.SettingsPlus;
import com.framework.xappframework.AppPlus.SystemPlus;
import com.framework.xappframework.AppPlus.TestPlus;
import com.framework.xappframework.AppPlus.XAppPlus;
import com.framework.xappframework.Command.NetworkBroadcastReceiver;
import com.framework.xappframework.Command.ZipHelper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class XAppWebView extends WebView
{
    /**
     * Overwritten by every constructor call, so it holds the most recently created view, not
     * necessarily one still alive.
     */
    public static XAppWebView Current;
    public static Activity MainActivity=null;
    /**
     * Empty until a view is constructed, then the app files directory plus "/wwwroot/"; the
     * trailing slash lets loadUrlEx and unZipToLocal append relative paths directly.
     */
    public static String wwwrootPath="";
    /**
     * Maps the "Class" name in a script message to a plugin class; adding the same name twice
     * keeps only the later class.
     */
    public Map<String,Class> javascriptInterfaceList=new HashMap<String,Class>();
    private NetworkBroadcastReceiverRunnable networkBroadcastReceiverRunnable=null;
    public XAppWebView(Activity context)
    {
        super(context);
        Current=this;
        XAppWebView.MainActivity=context;
        // Every page served through loadUrlEx and every archive unpacked by unZipToLocal resolves
        // against this directory.
        wwwrootPath=context.getFilesDir().getAbsolutePath()+"/wwwroot/";
        WebSettings webSettings=this.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webSettings.setLoadsImagesAutomatically(true);
            WebView.setWebContentsDebuggingEnabled(true);
        }
        else
        {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // 不允许file协议的页面跨域访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        //设置混合内容的加载：https的web站点不能访问http的资源文件(MIXED_CONTENT_NEVER_ALLOW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Rendering is forced into a software layer on API 11 and above.
            this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭cache
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = this.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLightTouchEnabled(false);
        webSettings.setBuiltInZoomControls(false); // 关闭内置缩放
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        String dir = this.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDatabaseEnabled(true);
        webSettings.setTextZoom(100);
        // 数据库路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            webSettings.setDatabasePath("/data/data/"  + this.getContext().getPackageName() + "/databases/");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条显示模式
        this.setSaveEnabled(false);
        this.setBackgroundColor(Color.BLACK);//背景色
        // Only API 11 up to but not including 17 get these interfaces removed; on other versions
        // this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                removeJavascriptInterface("searchBoxJavaBridge_");//移除系统注入的接口
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
        }

        // On touch down or up, a view without focus requests it, choosing the touch-mode call when
        // in touch mode; returning false leaves the event to the WebView's normal handling.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            if (v.isInTouchMode())
                            {
                                v.requestFocusFromTouch();
                            }
                            else
                                {
                                v.requestFocus();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Both clients receive this view so they can reach its bridge methods.
        XAppWebViewClient xAppWebViewClient=new XAppWebViewClient(this);
        setWebViewClient(xAppWebViewClient);
        XAppWebViewChromeClient xAppWebViewChromeClient=new XAppWebViewChromeClient(this);
        setWebChromeClient(xAppWebViewChromeClient);
        // These calls match the (Class, String) overload below, being more specific than WebView's
        // (Object, String) method, so they only record names in the map and expose nothing to
        // script directly.
        addJavascriptInterface(NotificationPlus.class,"Notification");
        addJavascriptInterface(SystemPlus.class,"System");
        addJavascriptInterface(AudioPlus.class,"Audio");
        addJavascriptInterface(NetworkPlus.class,"Network");
        addJavascriptInterface(CameraPlus.class,"Camera");
        addJavascriptInterface(DevicePlus.class,"Device");
        addJavascriptInterface(FileManagerPlus.class,"FileManager");
        addJavascriptInterface(NativeUIPlus.class,"NativeUI");
        addJavascriptInterface(SettingsPlus.class,"Settings");
        addJavascriptInterface(TestPlus.class,"Test");
        //注册网络监听回滚
        networkBroadcastReceiverRunnable=new NetworkBroadcastReceiverRunnable(getContext());
        NetworkBroadcastReceiver.addRunnable(networkBroadcastReceiverRunnable);
    }

    public void addJavascriptInterface(Class appPlusType,String plusName)
    {
        javascriptInterfaceList.put(plusName,appPlusType);
    }

    public void loadUrlEx(String url)
    {
        if(url.startsWith("http://")|| url.startsWith("https://"))
            super.loadUrl(url);
        else {
            super.loadUrl("file://" +wwwrootPath+ url);
        }
    }

    /**
     * Unpacks the stream into wwwroot; any failure is printed and rethrown unchecked, so callers
     * see it as a RuntimeException.
     */
    public void unZipToLocal(InputStream in)
    {
        try {
            ZipHelper.UnZipFolder(in,wwwrootPath);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a call from JSON-serialized arguments, e.g. invokeJsMethon("cb", "a", 1, null) yields
     * cb("a",1,null);. The trailing comma is removed only when there are arguments, so no
     * arguments give cb();.
     */
    public void invokeJsMethon(String windowMethon,Object... param)
    {
        StringBuilder stringBuilder=new StringBuilder();
        for (Object o:param)
        {
            if(o==null)
                stringBuilder.append("null");
            else
                stringBuilder.append(JSON.toJSONString(o));
            stringBuilder.append(",");
        }
        if(param.length>0)
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        evalJavascript(windowMethon+"("+stringBuilder+");");
    }

    /**
     * Expects a JSON object with "Class", "Methon" and "Params". Parsing happens before the try
     * block, so a malformed message throws to the caller, while later failures return null.
     */
    public String scriptMessageProcess(String scriptMessage)
    {
        Log.d("XApp","ScriptMessageProcess:"+scriptMessage.length()+ ",OnScriptMessage:"+scriptMessage);
        JSONObject jsonObject= JSONObject.parseObject(scriptMessage);
        String paramClass=jsonObject.getString("Class");
        String paramMethon=jsonObject.getString("Methon");
        JSONArray paramList=jsonObject.getJSONArray("Params");
        try
        {
            Object[] paramArr=new Object[paramList.size()];
            for (int i=0;i<paramList.size();i++)
            {
                Object parObject=paramList.get(i);
                // Strings starting with "AppCallback_" become JsCallback objects bound to this
                // view, so the plugin receives a callback handle instead of the raw name.
                if(parObject instanceof String)
                {
                    if(parObject.toString().startsWith("AppCallback_"))
                    {
                        JsCallback jsCallback=new JsCallback(this,parObject.toString());
                        paramArr[i]=jsCallback;
                    }
                    else {
                        paramArr[i] = parObject;
                    }
                }
                else if(parObject instanceof BigDecimal)
                {
                    paramArr[i] = ((BigDecimal) parObject).doubleValue();
                }
                else {
                    paramArr[i] = parObject;
                }
            }
            // An unregistered class name gives null here, and the resulting exception is caught,
            // so the message returns null.
            Class appPlusClass=javascriptInterfaceList.get(paramClass);
            // A new plugin instance is created for every message, so plugins keep no state between
            // calls, and each class needs an accessible no-argument constructor.
            Object appPlusInstance=appPlusClass.newInstance();
            // The field is looked up on XAppPlus, not the plugin class, because it is declared on
            // that base type; setting it hands the plugin this view before its method runs.
            Field field = XAppPlus.class.getDeclaredField("xAppWebView");
            field.setAccessible(true);
            field.set (appPlusInstance,this) ;
            field.setAccessible(false);

            // The first public method whose name matches is invoked, whatever its parameter count
            // or types; overloads are not told apart, and a mismatch makes invoke throw, which
            // ends in null.
            Method[] methods=appPlusClass.getMethods();
            for (Method m:methods)
            {
                if(m.getName().equals(paramMethon))
                {
                    Object resultObject=m.invoke(appPlusInstance,paramArr);
                    if(resultObject!=null)
                    {
                        // Non-null results are wrapped with a type tag, e.g. a method returning
                        // true yields a MethonResult tagged "Bool" carrying true; anything neither
                        // String nor Boolean is tagged "Object".
                        MethonResult methonResult=new MethonResult();
                        if(resultObject instanceof String)
                        {
                            methonResult.setType("String");
                            methonResult.setData(resultObject);
                        }
                        else if(resultObject instanceof  Boolean)
                        {
                            methonResult.setType("Bool");
                            methonResult.setData(resultObject);
                        }
                        else
                        {
                            methonResult.setType("Object");
                            methonResult.setData(resultObject);
                        }
                        return JSON.toJSONString(methonResult);
                    }
                    else {
                        // A null return from the method, no matching method and a caught error all
                        // produce null, so the caller cannot tell them apart.
                        return null;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are only logged at debug level; nothing is sent back to the page.
            Log.d("XApp","scriptMessageProcessError:"+ex);
        }
        return null;
    }

    /**
     * Posting to the view's queue lets any thread call this; the script runs later on the view's
     * thread, and its result is discarded.
     */
    public void evalJavascript(final String script)
    {
        final XAppWebView webView=this;
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                // From KitKat evaluateJavascript is used; older versions fall back to a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    webView.evaluateJavascript(script, null);
                }
                else {
                    webView.loadUrl("javascript:"+script);
                }
            }
        });
    }

    /**
     * 处理返回按钮，交给js处理
     */
    public void onBackPressed()
    {
        // The window.plus guard makes this a no-op when the page has not defined plus.
        evalJavascript("window.plus&&window.plus.trigger('onBackPressed')");
    }

    /**
     * 回收所有的资源
     */
    @Override
    public void destroy()
    {
        // The network runnable is removed first so no events reach the view during teardown; the
        // view is detached from its parent before super.destroy. An exception at any step is
        // logged and skips the remaining steps.
        try
        {
            //取消网络监听回滚
            NetworkBroadcastReceiver.removeRunnable(networkBroadcastReceiverRunnable);
            this.clearHistory();
            this.clearFormData();
            this.removeAllViews();
            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(this);
            }
            super.destroy();
        }
        catch (Exception e)
        {
            Log.d("XApp", "XAppWebView destroy exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Being a non-static inner class, it keeps a reference to this view, which is why destroy must
     * unregister it.
     */
    private class NetworkBroadcastReceiverRunnable implements Runnable
    {
        private android.net.ConnectivityManager mConnectivityManager = null;
        public NetworkBroadcastReceiverRunnable(Context context){
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void run()
        {
            //update the web network status after a 200ms delay.
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A missing active network counts as offline, as does one reported
                    // unavailable.
                    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                    if (mNetworkInfo != null && mNetworkInfo.isAvailable())
                    {
                        evalJavascript("window.plus&&window.plus.trigger('online')");
                    }
                    else
                    {
                        evalJavascript("window.plus&&window.plus.trigger('offline')");
                    }
                }
            }, 200);
        }
    }
}
