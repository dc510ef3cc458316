/*
 * Gives the watch history the method names query and insert over the parent's methods; this
 * getInstance keeps its own singleton, apart from the parent's, over the same table.
 */
package base.app.data;

import com.lanvelor.model.DramaHistory;

/**
 * Older name of the watch history; app.core.history.HistoryManager keeps the rows.
 */
public class HistoryManager extends app.core.history.HistoryManager {

    private static HistoryManager instance = null;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public DramaHistory query(int dramaId) {
        return findByDramaId(dramaId);
    }

    /**
     * Goes through save, so any earlier row of the same drama is removed first.
     */
    public void insert(DramaHistory history) {
        save(history);
    }
}
