// Stand-in for the app's HTTP library (not served by any registry): the cache modes of a request.
package app.lib.http.cache;

public enum CacheMode {
    /** No cache: every request goes to the network. The default. */
    NO_CACHE,
    /** Only when there is no valid cached copy is the network asked. */
    IF_NONE_CACHE_REQUEST,
    /** A valid cached copy is delivered first, then the network is asked. */
    FIRST_CACHE_THEN_REQUEST
}
