/*
 * A network plug-in class that only calls its parent's constructor and adds no members of its own.
 */
package com.framework.xappframework.AppPlus;

/*************************************************
 描    述：网络
 *************************************************/
public class NetworkPlus extends XAppPlus {

    public NetworkPlus() {
        super();
    }
}
