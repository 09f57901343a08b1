// Stand-in for xUtils 2's HttpRequest (the library isn't served): only the method enum that the app passes to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
