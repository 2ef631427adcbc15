/*
 * Holds one public, mutable static URL of a version XML file.
 */
package com.pridaren.userVersion;

/**
 * 用户版
 */
public class AppConfig {
    public static String UpdateAddressUrl = "https://updates.example/AppHtml/DriverApp/Download/VersionNew.xml";
}
