/*
 * Callback that reports a selected position as an int index.
 */
package app.callback;

public interface IndexCallback {
    void onSelected(int pos);
}
