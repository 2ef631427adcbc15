/*
 * File manager plugin with only a constructor; everything else comes from XAppPlus.
 */
package com.framework.xappframework.AppPlus;

/*************************************************
 描    述：文件管理
 *************************************************/
public class FileManagerPlus extends XAppPlus {

    public FileManagerPlus() {
        super();
    }
}
