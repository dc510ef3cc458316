// Stand-in for the app's HTTP library (not served by any registry): the callback of an
// asynchronous request. All methods but convertResponse are called on the main thread.
package app.lib.http.callback;

import android.util.Log;

import app.lib.http.model.Response;
import app.lib.http.request.HttpRequest;

public abstract class Callback<T> {

    /** Called before the request is sent. */
    public void onStart(HttpRequest request) {
    }

    /** The network reply, converted. */
    public abstract void onSuccess(Response<T> response);

    /** The cached reply, converted. */
    public void onCacheSuccess(Response<T> response) {
    }

    /** The request failed: no reply, a status other than 2xx, or a body that did not convert. */
    public void onError(Response<T> response) {
        Log.w("HttpRequests", "request failed", response.getException());
    }

    /** Called last, after onSuccess or onError (or after onCacheSuccess when no request follows). */
    public void onFinish() {
    }

    /** Turns the reply text into the result type; called on a worker thread. */
    public abstract T convertResponse(String body) throws Exception;
}
