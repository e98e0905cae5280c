/*
 * Shows a terms page in a WebView and reports the user's answer back to the calling activity.
 * onCreate reads termsUrl, token and uuid from the launching Intent, sets the last two as cookies
 * for the terms host, and loads the page. The page answers through the JSBinder exposed as
 * nativeInterface, while the cancel button and back key answer locally. Every path sets RESULT_OK
 * with a termAgreement boolean, and only JSBinder.result also adds termResult. CustomWebClient
 * keeps navigation on the terms host and, with CustomWebChromeClient, drives the shared progress
 * bar.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;

public class LineGameKoreanTermsActivity extends Activity {
    
    /**
     * Set once the cancel button has posted its result, so a second tap does not call setResult
     * and finish again.
     */
    private boolean clickButtonDone  = false;
    /**
     * Read from the Intent in onCreate; its host is both the cookie domain and the only host the
     * WebView may navigate to.
     */
    private String  termsUrl         = null;
    private String  token            = null;
    private String  uuid            = null;
    
    
    /**
     * Stores token as the lgac cookie and uuid as the deviceUuid cookie for the host of termsUrl,
     * so they go with the page's requests; a null value skips its cookie. It must run before
     * loadUrl, which is why onCreate calls it first.
     */
    private void setupCookies(WebView webView) {
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(this);
        // Below API 21 cookies are synced by CookieSyncManager, so sync is started here and
        // flushed with sync() at the end; from 21 on, only third-party cookies need enabling.
        if (Build.VERSION.SDK_INT < 21) {
            cookieSyncManager.startSync();
        }

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cm.setAcceptThirdPartyCookies(webView, true);
        }

        try {
            String domain = (new URL(this.termsUrl)).getHost();
            if (this.token != null) {
                String cookieString = "lgac=" + this.token;
                cm.setCookie(domain, cookieString);
            }
            
            if (this.uuid != null) {
                String cookieString = "deviceUuid=" + this.uuid;
                cm.setCookie(domain, cookieString);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < 21) {
            cookieSyncManager.sync();
        }
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        // getting params
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry extras; termsUrl is needed for loading and cookies,
        // while token and uuid may be absent.
        this.termsUrl = extras.getString( "termsUrl" );
        this.token = extras.getString( "token" );
        this.uuid = extras.getString( "uuid" );
        
        // get layout and webview
        LayoutInflater lif = LayoutInflater.from( this );
        
        // The layout and its views are looked up by name and tag at run time, so the layout must
        // be named line_game_kr_terms and its views must carry the tags used below.
        View mainView = lif.inflate(this.getResources().getIdentifier("line_game_kr_terms", "layout", this.getPackageName()), null);
        setContentView( mainView );

        WebView webView = (WebView)mainView.findViewWithTag( "auth.line.game.terms.webview" );
        
        // settings
        webView.getSettings().setJavaScriptEnabled( true ); // JavaScript 사용 가능하도록
        webView.getSettings().setDomStorageEnabled(true);
        
        // 로딩바
        ProgressBar progressHorizontal = (ProgressBar)mainView.findViewWithTag("auth.line.game.terms.progressbar");
        webView.setWebViewClient( new CustomWebClient(progressHorizontal) );
        webView.setWebChromeClient( new CustomWebChromeClient(progressHorizontal) );
        
        
        // settings
        if( webView != null ){
            // Script on the page reaches JSBinder as window.nativeInterface, so the page can call
            // result(...) or cancel().
            webView.addJavascriptInterface( new JSBinder(), "nativeInterface" );
            this.setupCookies(webView);
            webView.loadUrl( this.termsUrl );
        }
        
        // 결과를 받은이후 두번클릭됬을때 콜백 오류방지
        this.clickButtonDone = false;
        
        // 취소 Button Click Listener
        Button disagreeButtonView = (Button) mainView.findViewWithTag("auth.line.game.terms.button.cancel");
        disagreeButtonView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if( clickButtonDone == false ){
                    clickButtonDone = true;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean( "termAgreement", false );
                    Intent mIntent = new Intent();
                    mIntent.putExtras( bundle );
                    setResult( Activity.RESULT_OK, mIntent );
                    finish();
                }
            }
        });
    }
    
    //backKey listener
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        switch( keyCode ){
        // The back key records a refusal and then falls through to the default handling, which
        // closes the activity.
        case KeyEvent.KEYCODE_BACK: //back key
            // termAgreement 값 setting
            Bundle bundle = new Bundle();
            bundle.putBoolean( "termAgreement", false );
            Intent mIntent = new Intent();
            mIntent.putExtras( bundle );
            setResult( Activity.RESULT_OK, mIntent );
             break;
        }
        return super.onKeyDown( keyCode, event );
    }
    
    private class CustomWebClient extends WebViewClient {
        
        private ProgressBar progressHorizontal = null; 
        
        public CustomWebClient( ProgressBar progressHorizontal )
        {
            this.progressHorizontal = progressHorizontal;
        }
        
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            // nativeInterface answers for the terms, so the view stays on the terms URL's host:
            // a link or redirect to another host is not loaded.
            String host = Uri.parse( url ).getHost();
            // The comparison ignores case and uses hosts only, so a path or scheme change on the
            // same host still loads; returning true cancels the navigation.
            if( host == null || !host.equalsIgnoreCase( Uri.parse( termsUrl ).getHost() ) ){
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * onPageStarted shows and onPageFinished hides the bar for each page load, including
         * redirects that stay on the host.
         */
        @Override
        public void onPageFinished( WebView view, String url )
        {
            super.onPageFinished( view, url );
            // hide progress bar
            if( this.progressHorizontal != null ){
                this.progressHorizontal.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon )
        {
            super.onPageStarted( view, url, favicon );
            // set progress bar visible
            if( this.progressHorizontal != null ){
                this.progressHorizontal.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
        {
            super.onReceivedError( view, errorCode, description, failingUrl );
        }
    }
    
    private class CustomWebChromeClient extends WebChromeClient {
        
        private ProgressBar progressHorizontal = null; 
        
        public CustomWebChromeClient( ProgressBar progressHorizontal )
        {
            this.progressHorizontal = progressHorizontal;
        }
        
        @Override
        public void onProgressChanged( WebView view, int newProgress )
        {
            super.onProgressChanged( view, newProgress );
            // 로딩바 진행도 조절
            if( progressHorizontal != null ){
                // newProgress is a percentage from 0 to 100.
                this.progressHorizontal.setProgress( newProgress );
            }
        }
        @Override
        public void onReceivedTitle( WebView view, String title )
        {
            super.onReceivedTitle( view, title );
        }
    }
    
    class JSBinder{
        // 정상결과 콜백
        @JavascriptInterface
        public void result( String result ) {
            Bundle bundle = new Bundle();
            bundle.putBoolean( "termAgreement", true );
            // This is the only path that sets termAgreement to true and adds termResult, which
            // carries the page's string unchanged.
            bundle.putString( "termResult", result );
            Intent mIntent = new Intent();
            mIntent.putExtras( bundle );
            setResult( Activity.RESULT_OK, mIntent );
            
            // activity close
            finish();
        }
        
        // 취소 콜백 callback
        @JavascriptInterface
        public void cancel() {
            Bundle bundle = new Bundle();
            bundle.putBoolean( "termAgreement", false );
            Intent mIntent = new Intent();
            mIntent.putExtras( bundle );
            setResult( Activity.RESULT_OK, mIntent );
            
            // activity close
            finish();
        }
    }
}
