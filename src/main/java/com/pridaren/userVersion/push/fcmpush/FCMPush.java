/*
 * Push backend built on the Firebase instance ID: it marks itself as type 0 and takes the current
 * instance token as its push token.
 */
package com.pridaren.userVersion.push.fcmpush;

import com.pridaren.userVersion.push.Push;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMPush extends Push {
    public FCMPush() {
        this.setPushType(0);
    }

    public void registerPush() {
        FirebaseInstanceId firebaseIns = FirebaseInstanceId.getInstance();
        // getToken can return null before an ID is generated, and then bindToServer posts nothing.
        setToken(firebaseIns.getToken());
    }

    public void unRegisterPush() {
        FirebaseInstanceId firebaseIns = FirebaseInstanceId.getInstance();
        super.unRegisterPush();
    }
}
