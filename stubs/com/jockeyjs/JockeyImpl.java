// Stand-in for JockeyJS's JockeyImpl (the library isn't served; written from the app's calls). The page sends an
// event through a JavaScript interface named "JockeyBridge":
//     JockeyBridge.send("delBtn", JSON.stringify({key: "1"}));   // the payload may be left out
// and the handler registered with on("delBtn", ...) runs on the main thread with the payload as a map.
package com.jockeyjs;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JockeyImpl implements Jockey {

    public static final String BRIDGE_NAME = "JockeyBridge";

    private final Map<String, JockeyHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void configure(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, BRIDGE_NAME);
    }

    @Override
    public void on(String type, JockeyHandler handler) {
        synchronized (handlers) {
            handlers.put(type, handler);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /** Called by the page's script, on the WebView's bridge thread. */
    @JavascriptInterface
    public void send(String type, String payloadJson) {
        final JockeyHandler handler;
        synchronized (handlers) {
            handler = handlers.get(type);
        }
        if (handler == null) {
            return;
        }
        final Map<Object, Object> payload = new HashMap<>();
        if (payloadJson != null && !payloadJson.isEmpty()) {
            try {
                JSONObject json = new JSONObject(payloadJson);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = json.get(key);
                    payload.put(key, value == JSONObject.NULL ? null : value);
                }
            } catch (JSONException e) {
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.doPerform(payload);
            }
        });
    }

    /** For a page that sends an event with no payload. */
    @JavascriptInterface
    public void send(String type) {
        send(type, null);
    }
}

