package app.core.history;

import com.lanvelor.model.DramaHistory;
import com.lanvelor.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Watch history, kept in DatabaseHelper's FinalDb table DramaHistory with one row per drama.
 */
public class HistoryManager {

    /**
     * Created on the first getInstance call. getInstance is synchronized, so two threads never
     * create two instances.
     */
    private static HistoryManager instance = null;

    /**
     * Protected so that base.app.data.HistoryManager can extend it.
     */
    protected HistoryManager() {
    }

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    private FinalDb db() {
        return DatabaseHelper.getInstance().getDb();
    }

    /**
     * The row of this drama, or null when it was never watched.
     */
    public synchronized DramaHistory findByDramaId(int dramaId) {
        List<DramaHistory> list = db().findAllByWhere(DramaHistory.class, "dramaid=?", dramaId);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Replaces the drama's earlier row, so the drama moves to the front of getAll.
     */
    public synchronized void save(DramaHistory history) {
        // The delete must run before the save, or it would also remove the row just written.
        delete(history.getDramaid());
        db().save(history);
    }

    /**
     * Every row, the most recently saved first.
     */
    public synchronized List<DramaHistory> getAll() {
        // The rows are copied into a new list, so the reverse never touches the list FinalDb
        // returned.
        List<DramaHistory> all = new ArrayList<>(db().findAll(DramaHistory.class));
        Collections.reverse(all);
        return all;
    }

    public synchronized void delete(int dramaId) {
        db().deleteByWhere(DramaHistory.class, "dramaid=?", dramaId);
    }
}
