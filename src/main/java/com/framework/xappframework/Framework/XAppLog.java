/*
 * Declares an empty public class with no fields or methods.
 */
package com.framework.xappframework.Framework;

public class XAppLog {

}
