/*
 * Brings the installed APK or the locally stored web content up to date before the app continues.
 * checkUpdate hands off to a worker thread, where getVersionCallback reads a remote XML descriptor
 * and then offers an APK download, runs an incremental HTML update, or calls the caller's success
 * Runnable. Failures reach an error Runnable that offers retry or exit. The HTML update compares
 * per-file MD5 values with htmlUpdateConfig.xml in the web root and fetches changed files one by
 * one. Dialogs are posted to the main looper, and the SharedPreferences file "XApp" holds the last
 * fully applied HTML version.
 */
package com.pridaren.userVersion;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.framework.xappframework.Command.ContextHelper;
import com.framework.xappframework.Command.PermissionRequestHelp;
import com.framework.xappframework.Command.XAppHelper;
import com.framework.xappframework.Framework.XApp;
import com.framework.xappframework.Framework.XAppWebView;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateManager {
    /**
     * Splash screen whose title shows the check and the per-file progress; getString on it also
     * supplies localized text.
     */
    SplashScreen splashScreen;
    /**
     * Source of the Context used for dialogs, SharedPreferences and the package manager throughout
     * the update.
     */
    XAppWebView xAppWebView;

    public UpdateManager(XAppWebView xAppWebView,SplashScreen splashScreen) {
        this.xAppWebView=xAppWebView;
        this.splashScreen=splashScreen;
    }

    /**
     * Entry point. runnable runs once the content is current, and that may happen on a worker
     * thread or on the main thread depending on the path taken. So whatever it does must be valid
     * on either thread.
     */
    public void checkUpdate(final Runnable runnable){
        // Set on the calling thread before the worker starts, so the title is already visible
        // while the descriptor request is in flight.
        splashScreen.setTitle(splashScreen.getString(R.string.CheckUpdate));
                // Network access is moved off the caller's thread, since Android rejects network
                // calls made on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            // The second Runnable is the shared error handler passed down to every
                            // later stage. Some stages call it from worker threads, which is why
                            // it posts to the main looper before building a dialog.
                            getVersionCallback(runnable, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The view's Context is preferred so the dialog
                                                // attaches to its window; the application Context is
                                                // the fallback when the view returns null.
                                                Context context = xAppWebView.getContext();
                                                if (context == null) {
                                                    context = ContextHelper.getApplicationContext();
                                                }
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setMessage(context.getString(R.string.UpdateError));
                                                builder.setPositiveButton(context.getString(R.string.AlertRetry), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Retry restarts the whole check with the same
                                                        // success Runnable, so each failed attempt starts a
                                                        // new worker thread.
                                                        checkUpdate(runnable);
                                                    }
                                                });
                                                builder.setNegativeButton(context.getString(R.string.AlertCancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // No path continues the app without a successful
                                                        // check; cancelling here ends the process.
                                                        android.os.Process.killProcess(android.os.Process.myPid());

                                                    }
                                                });
                                                AlertDialog alertDialog = builder.create();
                                                // Neither the back key nor an outside touch can
                                                // close it, so only the two buttons decide what
                                                // happens next.
                                                alertDialog.setCancelable(false);
                                                alertDialog.setCanceledOnTouchOutside(false);
                                                alertDialog.show();
                                            }
                                        });
                                    }
                                    catch (Exception ex){
                                        // Only failures in creating the Handler or posting reach
                                        // this catch; exceptions thrown later inside the posted
                                        // run() are not caught here.
                                        BuglyLog.e("XAPP","UpdateManager fial show dialog",ex);
                                        CrashReport.postCatchedException(ex);
                                    }

                                }
                            });
                    }
                }).start();

    }

    /**
     * Runs on a worker thread. It reads the descriptor's direct child elements and compares them
     * with the installed version name and the stored HTML version. It then shows the APK dialog,
     * runs the HTML update on this same thread, or calls okRunnable. Any exception inside the try,
     * such as a timeout, a malformed URL or a parse error, ends in errorRunnable.
     */
    private void getVersionCallback(final Runnable okRunnable,final Runnable errorRunnable) {
        try {
            Log.d("XApp", "--------------------------------------------------:");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // These are the values used when the descriptor lacks a tag. serverHtmlVersion stays
            // null instead of empty, and because equals(null) is false, a missing HtmlVersion
            // always counts as a different version.
            String serverVersion = "";
            String serverDownPath = "";
            String serverHtmlVersion=null;
            String serverHtmlUpdateConfigPath="";
            String serverHtmlDownloadPath="";
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Log.d("XApp", "UpdateAddressUrl:"+AppConfig.UpdateAddressUrl);
            URL url = new URL(AppConfig.UpdateAddressUrl);
            URLConnection cn = url.openConnection();
            // Ten-second limits on connecting and on each read, so an unreachable server ends in
            // an exception and errorRunnable instead of an unbounded wait.
            cn.setConnectTimeout(10000);
            cn.setReadTimeout(10000);
            cn.connect();
            InputStream in = cn.getInputStream();
            Document doc = builder.parse(in);
            in.close();
            Element rootNode = doc.getDocumentElement();
            // Only direct children of the root are examined, and names must match exactly. Unknown
            // names and whitespace text nodes (named "#text") fall through the switch, and a
            // repeated tag overwrites the earlier value.
            NodeList nodeList = rootNode.getChildNodes();
            for (int iloop1 = 0; iloop1 < nodeList.getLength(); iloop1++) {
                Node nodeItem = nodeList.item(iloop1);
                String nodeName = nodeItem.getNodeName();
                switch (nodeName) {
                    case "AndroidVersion":
                        serverVersion = nodeItem.getTextContent();
                        break;
                    case "AndroidDownloadPath":
                        serverDownPath = nodeItem.getTextContent();
                        break;
                    case "HtmlVersion":
                        serverHtmlVersion=nodeItem.getTextContent();
                        break;
                    case "HtmlUpdateConfigPath":
                        serverHtmlUpdateConfigPath=nodeItem.getTextContent();
                        break;
                    case "HtmlDownloadPath":
                        serverHtmlDownloadPath=nodeItem.getTextContent();
                        break;
                }
            }
            Log.d("XApp", "out:"+serverVersion+" | "+serverDownPath+" | "+serverHtmlVersion+" | "+serverHtmlUpdateConfigPath+" | "+serverHtmlDownloadPath);

            // Copied into final locals because the anonymous dialog listeners below capture them.
            final String apkDownUrl = serverDownPath;
            final String finalServerHtmlVersion = serverHtmlVersion;
            final String finalHtmlUpdateConfigPath = serverHtmlUpdateConfigPath;
            final String finalHtmlDownloadPath = serverHtmlDownloadPath;
            // versionName of the installed package; getVersion returns an empty string if the
            // lookup fails.
            String localVersion = getVersion();
            SharedPreferences settings = xAppWebView.getContext().getSharedPreferences("XApp", Context.MODE_PRIVATE);
            // This default applies until an HTML update has completed, since the key is written
            // only by updateHtmlVersion at the end of a full run.
            final String   localHtmlVersion= settings.getString("localHtmlVersion","1.0.0");//default version 1.0.0
            Log.d("XApp", "AppVersion| localVersion:"+localVersion+",serverVersion:"+serverVersion);
            Log.d("XApp", "HtmlVersion| localHtmlVersion:"+localHtmlVersion+",serverHtmlVersion:" + serverHtmlVersion);
            // Versions are compared as plain strings, so any difference in either direction offers
            // an APK update. Example: installed "1.2.0" against server "1.2.1" takes this branch,
            // while equal strings move on to the HTML check.
            if (!localVersion.equals(serverVersion)) {
                Log.d("XApp", "Update App Version.....");

                // Dialogs must be built on the main thread, so the APK prompt is posted there.
                // This worker thread then returns without running either callback, and the
                // dialog's buttons decide the next step.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = new AlertDialog.Builder(xAppWebView.getContext())
                                .setTitle(xAppWebView.getContext().getString(R.string.IosUpdateTitle))
                                .setMessage(xAppWebView.getContext().getString(R.string.IosUpdateTip))
                                .setPositiveButton(xAppWebView.getContext().getString(R.string.AlertOk), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Storage availability is checked first. Without it, a
                                        // message dialog is shown whose cancel leads to
                                        // errorRunnable.
                                        if (XAppHelper.checkSDcard())
                                        {
                                            // WRITE_EXTERNAL_STORAGE is requested because downApk
                                            // writes under the external storage directory. The
                                            // first Runnable starts that download; the second
                                            // shows a message whose only button ends the process.
                                            PermissionRequestHelp.permissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                                                @Override
                                                public void run() {
                                                    downApk(apkDownUrl,errorRunnable);
                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {
                                                    Dialog dialog = new AlertDialog.Builder(xAppWebView.getContext())
                                                            .setTitle("更新App失敗")
                                                            .setMessage("請允許訪問權限,或在手機設置中打開程序的存儲訪問權限")
                                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                                }
                                                            })
                                                            .setCancelable(false)
                                                            .create();
                                                    dialog.show();
                                                }
                                            });
                                        }
                                        else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(xAppWebView.getContext());
                                            builder.setMessage(xAppWebView.getContext().getString(R.string.checkSDcard));
                                            // The dialog has no buttons, so cancelling it is the
                                            // only route on to errorRunnable, which in checkUpdate
                                            // offers retry or exit.
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                    errorRunnable.run();
                                                }
                                            });
                                            builder.create().show();
                                        }



                                    }
                                })
                                .setNegativeButton(xAppWebView.getContext().getString(R.string.AlertCancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Declining the APK update still runs the HTML
                                                // check, using the values captured from the
                                                // descriptor.
                                                Log.d("XApp", "Update Html Version.....");

                                                // onClick runs on the main thread, so the HTML
                                                // update, which does network I/O, gets its own
                                                // thread. When no HTML update is needed, okRunnable
                                                // runs directly on the main thread instead.
                                                if (!localHtmlVersion.equals(finalServerHtmlVersion)) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateHtmlVersion(finalHtmlUpdateConfigPath, finalHtmlDownloadPath, finalServerHtmlVersion, okRunnable, errorRunnable);
                                                        }
                                                    }).start();
                                                }
                                                else {
                                                    okRunnable.run();
                                                }
                                            }
                                        }).setCancelable(false).create();
                        // Also blocks dismissal by outside touches on the built dialog, so only
                        // the two buttons close it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }
            else if (!localHtmlVersion.equals(serverHtmlVersion)) {
                Log.d("XApp", "Update Html Version.....");
                // Runs synchronously on this worker thread, which is why no extra thread is
                // started here, unlike on the Cancel path.
                updateHtmlVersion(serverHtmlUpdateConfigPath, serverHtmlDownloadPath, serverHtmlVersion, okRunnable, errorRunnable);
            }
            else
            {
                Log.d("XApp", "No Update.....");
                okRunnable.run();
            }
        }catch (Exception ex)
        {
            // The message is logged and errorRunnable is then called on this worker thread; it
            // posts its own dialog to the main thread.
            Log.d("XApp", "Update Error....."+ex.getMessage());
            ex.printStackTrace();
            errorRunnable.run();
        }

    }

    /**
     * Incremental update of the web content. It fetches the server file list and parses the local
     * htmlUpdateConfig.xml from the web root. It collects every server File element that is
     * missing locally or whose MD5 differs, then downloads those files strictly in list order.
     * Everything runs synchronously on the caller's thread, so the caller must not be the main
     * thread. A missing local config file makes parse throw, and the update ends in errorRunnable.
     */
    private void updateHtmlVersion(String serverHtmlUpdateConfigPath,final String serverHtmlDownloadPath,final String serverHtmlVersion,final Runnable okRunnable,final Runnable errorRunnable)
    {
        try {
            XApp.clearLog();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            URL url = new URL(serverHtmlUpdateConfigPath);
            URLConnection cn = url.openConnection();
            cn.setConnectTimeout(10000);
            cn.setReadTimeout(10000);
            cn.connect();
            InputStream in = cn.getInputStream();
            Document htmlDoc = builder.parse(in);
            in.close();
            Element htmlRootNode = htmlDoc.getDocumentElement();
            // getChildNodes also returns text nodes between elements, which is why the loop below
            // keeps only elements named "File".
            final NodeList serverFileNodeList = htmlRootNode.getChildNodes();
            Log.d("XApp", "serverFileNodeList.....:"+serverFileNodeList.getLength());
            final DocumentBuilder localHtmlBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            String configFilePath = XAppWebView.wwwrootPath + "htmlUpdateConfig.xml";
            final File localConfigFile = new File(configFilePath);
            Log.d("XApp", "local htmlUpdateConfig exists:"+localConfigFile.exists());
            final Document localHtmlDoc = localHtmlBuilder.parse(localConfigFile);
            final Element localHtmlRootNode=localHtmlDoc.getDocumentElement();
            final NodeList localFileNodeList = localHtmlRootNode.getChildNodes();
            Log.d("XApp", "localFileNodeList.....:"+localFileNodeList.getLength());
            // Filled in server order; downloads and the progress counter follow this order.
            final List<Node> updateFileNode = new ArrayList<Node>();
            for(int iLoop1=0;iLoop1<serverFileNodeList.getLength();iLoop1++)
            {
                Node serverFileNode=serverFileNodeList.item(iLoop1);
                String serverFileNodeName=serverFileNode.getNodeName();

                if ("File".equals(serverFileNodeName))
                {
                    Node localFileNode = findUpdateNode(localFileNodeList, serverFileNode);
                    if (localFileNode!=null)
                    {
                        // Both elements must carry an MD5 attribute, because getNamedItem returns
                        // null otherwise and the resulting NullPointerException ends in
                        // errorRunnable. The values are compared as exact strings, so a difference
                        // in letter case also counts as a change.
                        String serverFileNodeMd5=serverFileNode.getAttributes().getNamedItem("MD5").getTextContent();
                        String localFileNodeMd5=localFileNode.getAttributes().getNamedItem("MD5").getTextContent();
                        if (!serverFileNodeMd5.equals(localFileNodeMd5))
                            updateFileNode.add(serverFileNode);
                    }
                    else
                    {
                        // A path absent from the local list is downloaded.
                        updateFileNode.add(serverFileNode);
                    }
                }
            }
            Log.d("XApp", "updateCount:"+updateFileNode.size());
            // When nothing changed, okRunnable runs without storing the new HTML version, so the
            // next check repeats this file comparison.
            if (updateFileNode.size()==0)
                okRunnable.run();
            else
            {
                // Progress reads as files done over the total, starting at 0/n.
                splashScreen.setTitle(splashScreen.getString(R.string.Updateing)+0+"/"+updateFileNode.size());
                // Holder for state the two Runnables change. Captured locals must be effectively
                // final, so the counter, the current node and the file name live in its fields.
                final UpdateInfoObject updateInfoObject=new UpdateInfoObject();
                updateInfoObject.downUrl=serverHtmlDownloadPath;
                updateInfoObject.updateNode=updateFileNode.get(updateInfoObject.updateCount);
                updateInfoObject.saveFileName=updateInfoObject.updateNode.getTextContent().replace("\\","/");
                // After each file is downloaded, record its MD5 in the local config and move on to the next file
                final Runnable downCallback=new Runnable(){
                    @Override
                    public void run() {
                        // Looked up again by path because the entry may be new: an existing entry
                        // takes the server MD5, otherwise a new File element is appended to the
                        // local root.
                        Node localFileNode = findUpdateNode(localFileNodeList, updateInfoObject.updateNode);
                        if (localFileNode!=null)
                            localFileNode.getAttributes().getNamedItem("MD5").setTextContent(updateInfoObject.updateNode.getAttributes().getNamedItem("MD5").getTextContent());
                        else
                        {
                            Element newNode=localHtmlDoc.createElement("File");
                            newNode.setTextContent(updateInfoObject.updateNode.getTextContent());
                            newNode.setAttribute("MD5",updateInfoObject.updateNode.getAttributes().getNamedItem("MD5").getTextContent());
                            localHtmlRootNode.appendChild(newNode);
                        }
                        // The local list is rewritten after every file. If a later download fails,
                        // the next run treats the finished files as current and fetches only the
                        // rest.
                        saveXmlDocument(localHtmlDoc,localConfigFile.getAbsolutePath());
                        // updateRunnable is assigned only after downCallback is built, so
                        // downCallback reads it through the holder and checks it for null.
                        if (updateInfoObject.updateRunnable!=null)
                            updateInfoObject.updateRunnable.run();

                    }
                };

                // Advances to the next file. With three files, the first download below runs with
                // updateCount 0; its callback raises the count to 1, then 2, and after the third
                // file it reaches 3, equal to the size, which finishes. Each step is called from
                // inside the previous callback, so the whole chain runs as nested calls on one
                // thread.
                updateInfoObject.updateRunnable=new Runnable(){
                    @Override
                    public void run() {
                        updateInfoObject.updateCount++;
                        if (updateInfoObject.updateCount >= updateFileNode.size()) {
                            SharedPreferences settings = xAppWebView.getContext().getSharedPreferences("XApp", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // The HTML version is stored only after every changed file is in
                            // place. commit writes synchronously, so the write finishes before
                            // okRunnable continues.
                            editor.putString("localHtmlVersion", serverHtmlVersion);
                            editor.commit();
                            splashScreen.setTitle(splashScreen.getString(R.string.Updated));
                            okRunnable.run();
                        }
                        else
                        {
                            updateInfoObject.updateNode=updateFileNode.get(updateInfoObject.updateCount);
                            updateInfoObject.saveFileName=updateInfoObject.updateNode.getTextContent().replace("\\","/");
                            splashScreen.setTitle(splashScreen.getString(R.string.Updateing)+updateInfoObject.updateCount+"/"+updateFileNode.size());
                            // A failed file stops the chain at once: later files are not tried,
                            // and the stored HTML version stays unchanged.
                            if (downFile(updateInfoObject.downUrl,updateInfoObject.saveFileName))
                            {
                                downCallback.run();
                            }
                            else
                                errorRunnable.run();
                        }
                    }
                };


                // Starts the chain with the first file while updateCount is still 0, matching the
                // 0/n title set above.
                if (downFile(updateInfoObject.downUrl,updateInfoObject.saveFileName))
                {
                    downCallback.run();
                }
                else
                    errorRunnable.run();
            }

        }
        catch (Exception ex){
            // Errors from the config fetch, either parse, the MD5 lookups or a running callback
            // all end here in errorRunnable on the calling thread.
            Log.d("XApp", "Update Html Version Error....."+ex.getMessage());
            ex.printStackTrace();
            errorRunnable.run();
        }
    }
    /**
     * Serializes the DOM back to the given path and declares GBK encoding in the output. Errors
     * are only logged and reported, so a failed write does not stop the download chain, and the
     * file on disk can then lag behind the downloaded files.
     */
    private void saveXmlDocument(Document doc,String fileNamePath)
    {
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
            transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
            DOMSource xmlSource = new DOMSource(doc);
            StreamResult outputTarget = new StreamResult(new File(fileNamePath));
            transformer.transform(xmlSource, outputTarget);

        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReport.postCatchedException(ex);
        }
    }
    /**
     * Downloads the APK to temp/temp.apk under external storage, shows its progress, then starts
     * the package installer and exits. It is called from a dialog click on the main thread, so the
     * body is read on a new worker thread while all dialog work is posted to the main looper.
     */
    private void downApk(final String apkDownUrl,final Runnable errorRunnable) {
        try {
            final String saveFileName = Environment.getExternalStorageDirectory().getPath() + "/temp/temp.apk";
            File vFile = new File(saveFileName);
            // Prepares the location by creating the parent folder when the file is absent, or by
            // deleting an earlier download otherwise. The worker below repeats this before it
            // writes.
            if (!vFile.exists()) {
                File vDirPath = vFile.getParentFile();
                vDirPath.mkdirs();
            } else {
                if (vFile.exists()) {
                    vFile.delete();
                }
            }


            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A horizontal bar on a 0 to 100 scale that cannot be cancelled; the worker
                    // below feeds it through posts.
                    final ProgressDialog pBar = new ProgressDialog(xAppWebView.getContext());
                    pBar.setTitle(xAppWebView.getContext().getString(R.string.IosUpdateTitle));
                    pBar.setMessage(xAppWebView.getContext().getString(R.string.IosUpdateContent));
                    pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pBar.setProgress(0);
                    pBar.setMax(100);
                    pBar.setCancelable(false);
                    pBar.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File saveFile = new File(saveFileName);

                                // Failures while preparing the file are only reported. Any problem
                                // that remains then shows up when the FileOutputStream is opened,
                                // inside the outer try.
                                try {

                                    if (!saveFile.getParentFile().exists()) {
                                        saveFile.getParentFile().mkdirs();
                                    }
                                    if (saveFile.exists()) {
                                        saveFile.delete();
                                    }
                                    saveFile.createNewFile();
                                }
                                catch (Exception ex){
                                    BuglyLog.e("XApp","downApk create dir or file error:",ex);
                                    ex.printStackTrace();
                                    CrashReport.postCatchedException(ex);
                                }

                                URL url = new URL(apkDownUrl);
                                final HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                                urlcon.setConnectTimeout(10000);
                                FileOutputStream fos = new FileOutputStream(saveFile);
                                InputStream is = urlcon.getInputStream();
                                byte[] buf = new byte[4096];
                                int len = 0;
                                // Content-Length of the response in bytes, used as the denominator
                                // of the percentage.
                                int updateApkSize = urlcon.getContentLength();
                                double updateDownSize = 0;
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    updateDownSize += len;
                                    // Percentage of bytes received so far. updateDownSize is a
                                    // double so the division is not truncated; for example, 2048
                                    // of 8192 bytes gives 0.25 × 100 = 25.
                                    final int tempProgress = (int) ((updateDownSize / updateApkSize) * 100);
                                    // Every 4096-byte read posts its own update, since the
                                    // ProgressDialog may only be touched on the main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pBar.setProgress(tempProgress);
                                        }
                                    });
                                }

                                fos.flush();
                                fos.close();
                                is.close();
                            } catch (Exception ex) {
                                // On any failure the bar is dismissed and errorRunnable runs on
                                // this worker thread; the return skips the installer launch.
                                ex.printStackTrace();
                                CrashReport.postCatchedException(ex);
                                pBar.dismiss();
                                errorRunnable.run();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Sets the bar to 100 after the loop, whatever the last
                                    // computed value was.
                                    pBar.setProgress(100);
                                }
                            });
                            Log.d("XApp", "下载新版本完成..." + new File(saveFileName).exists());

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                            Context context=ContextHelper.getApplicationContext();
                                            Uri apkFilePath = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(saveFileName));
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            intent.setDataAndType(apkFilePath, "application/vnd.android.package-archive");
                                        }
                                        else {
                                            intent.setDataAndType(Uri.fromFile(new File(saveFileName)), "application/vnd.android.package-archive");
                                        }
                                        // The installer activity is started, then this main-thread
                                        // task sleeps one second and System.exit ends the process,
                                        // so okRunnable never runs on the APK path.
                                        xAppWebView.getContext().startActivity(intent);
                                        Thread.sleep(1000);
                                        System.exit(0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        CrashReport.postCatchedException(e);
                                    }
                                }
                            });

                        }
                    }).start();


                }
            });

        }catch (Exception ex)
        {
            Log.d("XApp", "Update Apk Error....."+ex.getMessage());
            ex.printStackTrace();
            errorRunnable.run();
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Downloads one web file. The request URL is downUrl followed by saveFileName, and the file is
     * written to the same relative path under the web root. For example, downUrl "D/" with name
     * "js/app.js" requests "D/js/app.js", so downUrl needs its trailing separator. Returns true
     * only after the whole body is written; any exception is logged and yields false.
     */
    private static boolean downFile(String downUrl,String saveFileName)
    {
        boolean result=false;
        String updateUrl=downUrl+saveFileName;
        try {
            String saveFilePath=XAppWebView.wwwrootPath+saveFileName;
            Log.d("XApp", "downFile:"+updateUrl+",saveFile:"+saveFilePath);
            File saveFile = new File(saveFilePath);
            // String.valueOf turns a null root into the text "null", and an empty root falls back
            // to the working directory ".".
            String rootPath = String.valueOf(XAppWebView.wwwrootPath);
            File rootFolder = new File(rootPath.isEmpty() ? "." : rootPath);
            // Rejects names that resolve outside the web root, such as "../x", before any folder
            // is created or file deleted.
            if (!isInsideFolder(rootFolder, saveFile)) {
                Log.d("XApp", "downFile Error.....invalid file name:"+saveFileName);
                return false;
            }
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            if (saveFile.exists()) {
                saveFile.delete();
            }
            saveFile.createNewFile();
            URL url = new URL(updateUrl);
            HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
            // An 8-second connect limit and a 15-second limit per read; a timeout throws, and the
            // method returns false.
            urlcon.setConnectTimeout(8000);
            urlcon.setReadTimeout(15000);
            FileOutputStream fos = new FileOutputStream(saveFile);
            InputStream is = urlcon.getInputStream();
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            fos.flush();
            fos.close();
            is.close();
            return true;
        }catch (Exception ex)
        {
            Log.d("XApp", "downFile Error....."+ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so a sibling sharing the prefix does not pass. With base "/data/www", the file
     * "/data/www2/a.js" fails because "/data/www/" is not its prefix, while "/data/www/js/a.js"
     * passes. An IOException from getCanonicalPath reaches downFile's catch and becomes false.
     */
    private static boolean isInsideFolder(File baseFolder, File file) throws IOException
    {
        String basePath = baseFolder.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
    /**
     * Returns the first local File element whose text equals the server element's text, or null
     * when none does; non-File children such as whitespace text nodes are skipped. It is a linear
     * scan, so n server files against m local entries cost up to n × m comparisons.
     */
    private static Node findUpdateNode(NodeList localNodeList,Node serverNode)
    {
        Node localNode=null;
        for(int iLoop2=0;iLoop2<localNodeList.getLength();iLoop2++)
        {
            localNode = localNodeList.item(iLoop2);
            if ("File".equals(localNode.getNodeName()))
            {
                if (localNode.getTextContent().equals(serverNode.getTextContent())) {
                    return localNode;
                }
            }
        }
        return null;
    }
    /**
     * Mutable state of one HTML update run, shared by downCallback and updateRunnable. updateCount
     * indexes the list of files to fetch and starts at 0.
     */
    class UpdateInfoObject
    {
        public String downUrl;
        public Node updateNode;
        public int updateCount;
        public String saveFileName;
        public Runnable updateRunnable=null;
    }
    /**
     * Its result is compared as text with AndroidVersion in getVersionCallback; any exception from
     * the package lookup yields an empty string.
     */
    public String getVersion() {
        try {
            PackageManager manager = xAppWebView.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(xAppWebView.getContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
