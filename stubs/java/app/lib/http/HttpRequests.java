// Stand-in for the app's HTTP library (not served by any registry): the entry point that makes
// requests. post makes a POST (form parameters in the body), get a GET.
package app.lib.http;

import app.lib.http.request.HttpRequest;

public class HttpRequests {

    private HttpRequests() {
    }

    public static HttpRequest post(String url) {
        return new HttpRequest("POST", url);
    }

    public static HttpRequest get(String url) {
        return new HttpRequest("GET", url);
    }
}
