// Stand-in for the app's HTTP library (not served by any registry): the result of a request,
// the converted body on success or the exception on failure.
package app.lib.http.model;

public class Response<T> {
    private T body;
    private int code = -1;
    private Throwable exception;

    public Response() {
    }

    public T body() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    /** The HTTP status code, or -1 when no reply came. */
    public int code() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + ", exception=" + exception + "}";
    }
}
