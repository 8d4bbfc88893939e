/*
 * Builds a WebView in code, makes it the whole content view and loads the disclaimer page into it,
 * with no layout resource.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the disclaimer page at Constants.DISCLAIMER_URL.
 */
public class DisclaimerActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Constants.DISCLAIMER_URL);
    }
}
