package app.home.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.callback.KeyInterceptListener;

import com.lanvelor.util.AppLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the home pager pages. The pager reports which page the user sees through
 * setUserVisibleHint; a page loads its data lazily from lazyLoad when it becomes visible. Keys
 * that leave a page go back to the host through the key listener.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    protected AppLogger logger = AppLogger.getInstance();
    /**
     * Null until the host calls setKeyListener, so pages check it before use.
     */
    protected KeyInterceptListener keyListener;

    /**
     * Can arrive before onCreateView, so lazyLoad must not assume rootView is set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the switch to visible triggers a load; becoming hidden does nothing.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * Called each time the page becomes visible; pages guard against loading twice themselves.
     * Pages that name the hook loadWhenVisible get it through here.
     */
    protected void lazyLoad() {
        loadWhenVisible();
    }

    /**
     * Load hook of the pages that override it instead of lazyLoad; none by default.
     */
    protected void loadWhenVisible() {
    }

    /**
     * Runs the page's load hook again.
     */
    public void refresh() {
        // Skips the visibility check, so the page loads even while it is hidden.
        lazyLoad();
    }

    public void setKeyListener(KeyInterceptListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void onDestroyView() {
        // The pages register on the bus when their view is created, so the registration ends
        // with the view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
