package app.core.favorite;

import com.lanvelor.model.DramaFavorite;
import com.lanvelor.util.DatabaseHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Favourite dramas, kept in DatabaseHelper's FinalDb table DramaFavorite; each row is filed under
 * a folder (favtype).
 */
public class FavoriteManager {

    /**
     * Created on the first getInstance call. getInstance is synchronized, so two threads never
     * create two instances.
     */
    private static FavoriteManager instance = null;

    /**
     * Protected so that base.app.data.FavoriteManager can extend it.
     */
    protected FavoriteManager() {
    }

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Fetched on each call rather than cached, so every method uses the FinalDb that
     * DatabaseHelper holds at that moment.
     */
    private FinalDb db() {
        return DatabaseHelper.getInstance().getDb();
    }

    public synchronized void insert(DramaFavorite favorite) {
        db().save(favorite);
    }

    /**
     * The favourite of this drama, or null when it is not a favourite.
     */
    public synchronized DramaFavorite query(int dramaId) {
        List<DramaFavorite> list = db().findAllByWhere(DramaFavorite.class, "dramaid=?", dramaId);
        // If several rows share the drama id, only the first one found is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<DramaFavorite> getAllFavorites() {
        return db().findAll(DramaFavorite.class);
    }

    public synchronized List<DramaFavorite> getFavorites(String folder) {
        return db().findAllByWhere(DramaFavorite.class, "favtype=?", folder);
    }

    public synchronized void removeFavorite(int dramaId) {
        // Deletes every row with this drama id, whatever folder it is filed under.
        db().deleteByWhere(DramaFavorite.class, "dramaid=?", dramaId);
    }

    /**
     * Removes the favourites filed under this folder.
     */
    public synchronized void removeFolder(String folder) {
        db().deleteByWhere(DramaFavorite.class, "favtype=?", folder);
    }

    /**
     * Removes every favourite.
     */
    public synchronized void reset() {
        db().deleteAll(DramaFavorite.class);
    }
}
