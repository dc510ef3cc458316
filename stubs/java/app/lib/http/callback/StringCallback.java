// Stand-in for the app's HTTP library (not served by any registry): a callback whose result is
// the reply text.
package app.lib.http.callback;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(String body) {
        return body;
    }
}
