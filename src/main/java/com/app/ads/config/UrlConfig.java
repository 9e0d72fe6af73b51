/*
 * Ad service endpoints built once from BaseUrl at class load; reassigning BaseUrl later leaves the
 * derived URLs unchanged.
 */
package com.app.ads.config;

public class UrlConfig {

    public static String BaseUrl = "http://ads.example/cpic/";

    public static String AdListUrl = BaseUrl + "adlist.aspx";
    public static String AdDetailUrl = BaseUrl + "content.aspx";
    public static String DownLoadCount = BaseUrl + "downstat.aspx";
    public static String InitUrl = BaseUrl + "init.aspx";
}
