/*
 * Callbacks for tab selection, tab changes and item selection, each given a position.
 */
package app.callback;

import android.view.View;

public interface ItemEventListener {
    void onTabSelected(int position);

    void onItemSelected(View view, int position);

    void onTabChanged(int position);
}
