// Stand-in for Fast Android Networking (not served from a registry): only the calls the app
// makes, done for real with HttpURLConnection.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
