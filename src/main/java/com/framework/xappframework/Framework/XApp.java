/*
 * Appends timestamped lines to log.txt or error.txt in the app's cache directory, and deletes both
 * files on request. Each call builds its own formatter and writer. Any I/O error is printed, not
 * thrown.
 */
package com.framework.xappframework.Framework;

import android.content.Context;

import com.framework.xappframework.Command.ContextHelper;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XApp {
    public static String getLogPath(){
        Context context = ContextHelper.getApplicationContext();
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 调试日志
     */
    public static void log(String tag,String message){
        String logFile= getLogPath()+"/log.txt";

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String str = sDateFormat.format(date);
        // For example, tag "Net" and message "timeout" give "[yyyy-MM-dd HH:mm:ss][Net]timeout"
        // with the current time filled in, followed by a newline.
        String errorText = String.format("[%s][%s]%s\n",str,tag,message);
        try {
            //FileWriter(_, true) 表示追加模式
            FileWriter fileWriter = new FileWriter(logFile, true);
            fileWriter.write(errorText);
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误日志
     */
    public static void errorLog(String tag,String message){
        // Same line format as log, but written to error.txt.
        String logFile= getLogPath()+"/error.txt";

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String str = sDateFormat.format(date);
        String errorText = String.format("[%s][%s]%s\n",str,tag,message);
        try {
            //FileWriter(_, true) 表示追加模式
            FileWriter fileWriter = new FileWriter(logFile, true);
            fileWriter.write(errorText);
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空调试日志和错误日志
     */
    public static void clearLog(){
        try {
            String logFile= getLogPath()+"/log.txt";
            String errorLog= getLogPath()+"/error.txt";

            File file =new File(logFile);
            // A missing file is skipped, so a second call in a row does nothing.
            if(file.exists()){
                file.delete();
            }

            file =new File(errorLog);
            if(file.exists()){
                file.delete();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
