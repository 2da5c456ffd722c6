/*
 * Builds the app's server addresses by appending fixed paths to one host, read from the
 * anbooks.host system property with a built-in default.
 */
package com.zalviza.anbooks;

public class HttpConfig {
    private static final String host = System.getProperty("anbooks.host", "https://www.sample-host.example");
    public static String getNewSoftVersion(){
        return host + "/main/newapp.html";
    }
    public static String getSoftUrl(){
        return host + "/Uploads/software/android/new.apk";
    }
    public static String getHomeUrl(){
        return host + "/m/main/index.html";
    }
}
