/*
 * A fragment holding a JavaScript-enabled WebView that loads its "link" argument. Subclasses such
 * as Routa and comedor set that argument in their constructors.
 */
package com.pellavik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Web_Activity extends Fragment {

    WebView webView;

    /**
     * Each new view loads the link again, so returning to the section reloads the page; the
     * arguments must contain "link".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_activity, container, false);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        // Some callers' links start with a space.
        webView.loadUrl(getArguments().getString("link").trim());

        return rootView;
    }
}
