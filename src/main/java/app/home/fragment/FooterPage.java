package app.home.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvelor.R;

/**
 * Last page of the home pager. It has one focusable content area; UP and BACK from it hand focus
 * back to the tab strip through the key listener.
 */
public class FooterPage extends BaseFragment {
    private View content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_footer, container, false);
        content = rootView.findViewById(R.id.footer_content);
        // Only the press of UP or BACK goes to the host. Other keys, and the matching key release,
        // return false, so default focus handling still sees them.
        content.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_BACK)
                    && keyListener != null) {
                // The host's result decides whether the key is consumed.
                return keyListener.handleKeyDown(event);
            }
            return false;
        });
        return rootView;
    }

    public void focusContent() {
        // content is null before onCreateView, so an earlier call does nothing.
        if (content != null) {
            content.requestFocus();
        }
    }
}
