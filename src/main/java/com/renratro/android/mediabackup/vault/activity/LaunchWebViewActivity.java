/*
 * Opens the URL from the intent's data in a WebView; without data the activity closes at once. The
 * header shows EXTRA_TITLE and a back button that finishes the activity.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;

/** Shows the page at the intent's data in a web view, under a title bar unless told to hide it. */
public class LaunchWebViewActivity extends Activity
{
    public static final String EXTRA_TITLE = "com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle";
    public static final String EXTRA_HIDE_TITLE_BAR = "com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getIntent().getData() == null)
        {
            finish();
            // Returning here stops before the layout is set and before getData() is dereferenced
            // below.
            return;
        }
        setContentView(R.layout.activity_launch_web_view);
        View header = findViewById(R.id.activity_web_view_header);
        if(getIntent().getBooleanExtra(EXTRA_HIDE_TITLE_BAR, false))
        {
            header.setVisibility(View.GONE);
        }
        ((TextView) header.findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        header.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.activity_web_view);
        // A plain WebViewClient keeps link navigation inside this view instead of handing URLs to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getData().toString());
    }
}
