/*
 * Key-down and key-up hooks plus a scrolled distance; PlayMenuPopup installs one on its item list.
 */
package app.callback;

import android.view.KeyEvent;

public interface KeyInterceptListener {
    public boolean handleKeyDown(KeyEvent keyEvent);

    void onScrolled(int scrollDistance);

    boolean handleKeyUp(KeyEvent keyEvent);
}
