/*
 * Single-method callback interface that receives one string tag per call.
 */
package com.zalviza.anbooks.utils;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
