/*
 * Callback taking a view and its position; PlayMenuPopup uses it for item focus, not clicks.
 */
package app.callback;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View view, int position);
}
