// Stand-in for the app's HTTP library (not served by any registry): a callback whose result is
// the reply JSON read by Gson into the callback's type argument.
package app.lib.http.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> extends Callback<T> {
    private static final Gson gson = new Gson();

    @Override
    public T convertResponse(String body) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return gson.fromJson(body, type);
    }
}
