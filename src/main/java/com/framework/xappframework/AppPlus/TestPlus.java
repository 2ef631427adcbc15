/*
 * Test plugin with only a constructor; all behavior comes from XAppPlus.
 */
package com.framework.xappframework.AppPlus;

/*************************************************
 描    述：测试
 *************************************************/
public class TestPlus extends XAppPlus {

    public TestPlus() {
        super();
    }
}
