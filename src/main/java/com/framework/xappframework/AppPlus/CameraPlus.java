/*
 * Camera plugin with only a constructor; it inherits the context lookup from XAppPlus.
 */
package com.framework.xappframework.AppPlus;

/*************************************************
 描    述：相机
 *************************************************/
public class CameraPlus extends XAppPlus {

    public CameraPlus() {
        super();
    }
}
