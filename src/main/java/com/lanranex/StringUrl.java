/*
 * Holds three mutable static strings: two remote web locations and a page bundled in the app's
 * assets.
 */
package com.lanranex;

public class StringUrl {

    public  static String NET = "http://www.hn-fda.gov.cn/";
    public static String TEST_NET = "https://id.vendor.example/forgotPwd.xhtml";
    public static String LOACL = "file:///android_asset/jstest.html";

}
