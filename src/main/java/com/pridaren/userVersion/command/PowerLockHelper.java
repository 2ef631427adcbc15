/*
 * Holds at most one partial wake lock for the given context, which keeps the CPU running while the
 * screen may turn off. Callers pair acquireWakeLock with releaseWakeLock, and a second acquire
 * while a lock is held does nothing.
 */
package com.pridaren.userVersion.command;

import android.content.Context;
import android.os.PowerManager;

public class PowerLockHelper {
    PowerManager.WakeLock wakeLock = null;
    private Context _context = null;

    public PowerLockHelper(Context context) {
        _context = context;
    }

    public void acquireWakeLock() {
        try {
            if (this.wakeLock == null) {
                PowerManager mgr = (PowerManager)_context.getSystemService(Context.POWER_SERVICE);
                wakeLock=mgr.newWakeLock (
                        PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "PostLocationService");
                if (wakeLock!=null)
                    wakeLock.acquire();
            }
        } catch (Exception ex) {
            // On any failure the field is cleared, so the next acquire starts from scratch.
            wakeLock=null;
            ex.printStackTrace();
        }
    }

    public void releaseWakeLock(){
        try{
            if(wakeLock!=null){
                wakeLock.release();
                wakeLock=null;
            }
        } catch (Exception ex) {
            wakeLock=null;
            ex.printStackTrace();
        }
    }
}
