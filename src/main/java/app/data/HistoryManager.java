package app.data;

import com.lanvelor.model.DramaHistory;

import java.util.List;

/**
 * Short-named form of the watch history; app.core.history.HistoryManager keeps the rows.
 */
public class HistoryManager extends app.core.history.HistoryManager {

    private static HistoryManager instance = null;

    public static synchronized HistoryManager d() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public List<DramaHistory> b() {
        return getAll();
    }

    public void a(int dramaId) {
        delete(dramaId);
    }
}
