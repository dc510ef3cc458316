/*
 * Adds delete(dramaId) to the favourites manager; this getInstance keeps its own singleton, apart
 * from the parent's, though both use DatabaseHelper's one table.
 */
package base.app.data;

/**
 * Older name of the favourites; app.core.favorite.FavoriteManager keeps the rows.
 */
public class FavoriteManager extends app.core.favorite.FavoriteManager {

    private static FavoriteManager instance = null;

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    public void delete(int dramaId) {
        removeFavorite(dramaId);
    }
}
