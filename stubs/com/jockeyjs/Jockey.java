// Stand-in for JockeyJS's Jockey (the library isn't served): a bridge from a WebView's page to named handlers.
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {

    /** Enables JavaScript on the WebView and adds the bridge that the page sends its events through. */
    void configure(WebView webView);

    /** Registers the handler for an event name; a later one for the same name replaces it. */
    void on(String type, JockeyHandler handler);

    /** Sets the configured WebView's client. */
    void setWebViewClient(WebViewClient client);
}
