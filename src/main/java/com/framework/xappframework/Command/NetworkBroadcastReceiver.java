/*
 * Keeps a static list of runnables shared by every receiver instance. Whenever any broadcast
 * reaches onReceive, it runs each one in the order added.
 */
package com.framework.xappframework.Command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private static List<Runnable> _runnable = new ArrayList<Runnable>();
    public static void addRunnable(Runnable item) {
        // A runnable added twice runs twice per broadcast, and removeRunnable drops one copy.
        _runnable.add(item);
    }
   public static void removeRunnable(Runnable item){
       _runnable.remove(item);
   }
    @Override
    public void onReceive(Context context, Intent intent) {
        for (Runnable run : _runnable) {
            if (run != null)
                run.run();

        }

    }
}
