/*
 * Callback base class that can report its own generic type argument at runtime.
 */
package app.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypedCallback<T> {
    private Type type;
    /**
     * Reads the argument from the direct generic superclass, so it works only for a subclass that
     * names a concrete type; new TypedCallback<User>(){} gives User. The result is cached after
     * the first call.
     */
    public Type getType() {
        if (type == null){
            Type genType = this.getClass().getGenericSuperclass();
            type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        }
        return type;
    }
    public abstract void onResult(T t);
    public abstract void onError(String error);
}
