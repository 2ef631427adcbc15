/*
 * Groups system-level actions for the web layer: reading and writing the log files through XApp,
 * vibrating, exiting, picking a picture source, dialing or texting behind a runtime permission
 * check, and reporting memory, app version and foreground state. Log contents go back through a
 * JsCallback, while simple queries return values directly. Anything needing a Context takes it
 * from the current web view via XAppPlus, and the picture picker starts CameraResultActivity from
 * XAppWebView.MainActivity, so both must be set before those calls.
 */
package com.framework.xappframework.AppPlus;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.framework.xappframework.Command.FileUtils;
import com.framework.xappframework.Command.PermissionRequestHelp;
import com.framework.xappframework.Command.XAppHelper;
import com.framework.xappframework.Framework.CameraResultActivity;
import com.framework.xappframework.Framework.JsCallback;
import com.framework.xappframework.Framework.XApp;
import com.framework.xappframework.Framework.XAppWebView;
import com.framework.xappframework.R;

import java.util.List;

/*************************************************
 描    述：系统相关
 *************************************************/
public class SystemPlus extends XAppPlus {

    public SystemPlus() {
        super();
    }

    /**
     * Reads log.txt from the XApp log directory in full and passes the text to the callback, which
     * must not be null.
     */
    public void GetSystemLog(JsCallback jsCallback) {
        String logfile = XApp.getLogPath() + "/log.txt";
        String contents = FileUtils.getFileString(logfile);
        jsCallback.Result(contents);
    }

    /**
     * Same flow as GetSystemLog, reading error.txt instead.
     */
    public void GetSystemErrorLog(JsCallback jsCallback) {
        String logfile = XApp.getLogPath() + "/error.txt";
        String contents = FileUtils.getFileString(logfile);
        jsCallback.Result(contents);
    }


    /**
     * 输出日志
     *
     * @param tag
     * @param text
     */
    public void SystemLog(String tag, String text) {
        XApp.log(tag, text);
    }

    public void ClearLog() {
        XApp.clearLog();
    }

    /**
     * 输出错误日志
     *
     * @param tag
     * @param text
     */
    public void SystemErrorLog(String tag, String text) {
        XApp.errorLog(tag, text);
    }

    /**
     * 开始震动
     */
    public void SystemVibrate() {

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the array as off, on, off, on in milliseconds: a 100 ms delay, then five
        // 1000 ms pulses separated by 2000 ms pauses, about 13.1 s in total.
        long[] patter = {100, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000}; // 停止 开启 停止 开启
        vibrator.vibrate(patter, -1);           //不重复
    }

    /**
     * 关闭程序
     */
    public void CloseApp() {
        // Ends the whole process at once without finishing activities; nothing after this call
        // runs.
        System.exit(0);
    }

    /**
     * 获取相机或者照片
     * @param dataType
     * @param callback
     */
    public void PictureCameraPicker(String dataType, final JsCallback callback) {

        // Without external storage only a toast is shown and no dialog opens.
        if (!XAppHelper.checkSDcard()) {
            Toast.makeText(getContext(), getContext().getString(R.string.checkSDcard), Toast.LENGTH_SHORT)
                    .show();
        } else {

            // Labels are fixed English strings; their positions 0, 1 and 2 are the which values
            // handled in the switch below.
            String[] selectPicTypeStr = {
                    "camera", "photo", "cancel"
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 相机拍摄
                            Intent openCameraIntent = new Intent(XAppWebView.MainActivity,
                                    CameraResultActivity.class);
                            // The Type extra is all that tells CameraResultActivity which source
                            // to use: 0 here, 1 for the album below.
                            openCameraIntent.putExtra("Type", 0);
                            XAppWebView.MainActivity.startActivity(openCameraIntent);
                            break;
                        case 1:
                            // 手机相册
                            Intent openAlbumIntent = new Intent(XAppWebView.MainActivity,
                                    CameraResultActivity.class);
                            openAlbumIntent.putExtra("Type", 1);
                            XAppWebView.MainActivity.startActivity(openAlbumIntent);
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                    }

                }
            });
            // Non-cancelable, so the user must pick one of the three items; cancel is the only way
            // to close without launching anything.
            builder.setCancelable(false);
            builder.show();
        }
    }

    public void CallPhone(String phoneNumber) {
        final Context context = this.getContext();
        // Passes two Runnables to PermissionRequestHelp; the first re-checks CALL_PHONE itself
        // before acting, and the second only shows the no-permission message.
        PermissionRequestHelp.permissionRequest(new String[]{Manifest.permission.CALL_PHONE},
                new Runnable() {
                    @Override
                    public void run() {
                        // If the permission is not actually held at this point, nothing happens.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            // The user confirms the number in a non-cancelable dialog before
                            // ACTION_CALL dials it directly; the cancel button has no listener and
                            // only closes the dialog.
                            new AlertDialog.Builder(context)
                                    .setMessage(phoneNumber)
                                    .setPositiveButton(context.getString(R.string.dialogt_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            // e.g. 5550100 becomes tel:5550100; the number is not
                                            // validated.
                                            Uri data = Uri.parse("tel:" + phoneNumber);
                                            intent.setData(data);
                                            context.startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).
                                setMessage(context.getString(R.string.selectImage_noPermission))
                                .create()
                                .show();
                    }
                }
        );
    }

    /**
     * Opens a message addressed to sms behind the same CALL_PHONE request and re-check as
     * CallPhone, but with no confirmation dialog.
     */
    public void CallSms(String sms) {
        final Context context = this.getContext();
        PermissionRequestHelp.permissionRequest(new String[]{Manifest.permission.CALL_PHONE},
                new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            // ACTION_SENDTO with an sms: URI addresses a new message without
                            // sending it, e.g. 5550100 gives sms:5550100.
                            Uri data = Uri.parse("sms:" + sms);
                            intent.setData(data);
                            context.startActivity(intent);
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).
                                setMessage(context.getString(R.string.selectImage_noPermission))
                                .create()
                                .show();
                    }
                }
        );
    }

    public void GC() {
        // Only a request; the runtime may ignore it.
        System.gc();
    }

    /**
     * 可用内存（KB）
     *
     * @return
     */
    public long GetAvailMemory() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // availMem is in bytes and shifting right by 10 divides by 1024, so 2,147,483,648 bytes
        // gives 2,097,152 KB.
        return outInfo.availMem >> 10;
    }

    public String GetAppVersion() {
        // Left empty if the package lookup throws, so a failed lookup returns an empty string.
        String verName = "";
        try {
            Context context = getContext();
            //获取包管理器
            PackageManager pm = context.getPackageManager();
            //获取包信息
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            //返回版本号
            verName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }


    /**
     * 是否在前台
     *
     * @return
     */
    public boolean IsAppForeground() {
        String packageName = this.getContext().getPackageName();
        Log.d("SystemPlus", "IsAppForeground:" + packageName);
        ActivityManager am = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as background.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
