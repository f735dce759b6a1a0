/*
 * Bridges a WebView page and native code. getShareEntity asks the page to run its getShareEnity
 * function, and the page answers through one of the two @JavascriptInterface onResult overloads,
 * which forward to the registered OnWebJsCallBack. Results arriving before setOnWebJsCallBack is
 * called are dropped.
 */
package com.zendera.overseascompass.JavascriptInterface;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptManager {
    private OnWebJsCallBack mCallBack;


    public void getShareEntity(WebView webView){
        // Runs in the page's context through loadUrl, so no value comes back here; the answer
        // arrives later through onResult.
        String methodCall = "javascript:getShareEnity()";
        webView.loadUrl(methodCall);
    }
    @JavascriptInterface
    public void onResult(String title,String descItion,String light) {
        if (mCallBack!=null) {
            mCallBack.onResult(title,descItion,light);
        }
    }
    @JavascriptInterface
    public void onResult(String title,String descItion,String light,String Url) {
        if (mCallBack!=null) {
            mCallBack.onResult(title,descItion,light,Url);
        }
    }
    /**
     * 告诉页面应用内支付可用
     */

    @JavascriptInterface
    public boolean h5GetHasInApp(){
        // Always answers true to the page.
        return  true;
    }

    public interface OnWebJsCallBack{
        void onResult(String title,String descItion,String light);
        void onResult(String title,String descItion,String light,String Url);
    }

    public void setOnWebJsCallBack(OnWebJsCallBack callBack) {
        this.mCallBack = callBack;
    }

}
