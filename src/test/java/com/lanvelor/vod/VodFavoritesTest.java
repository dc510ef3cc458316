/*
 * Exercises the favourites screen. Favourites live in FavoriteManager and the folder list is the
 * comma-separated "vod_fav_kinds" string in SharedPrefs, with "All" first and "Add" last. Each
 * test resets the favourites, seeds folders and items, opens the screen from the VOD home's
 * favourite button, then checks the grid, the stored folder string and FavoriteManager after long
 * presses and the Add dialog.
 */
package com.lanvelor.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.NewFavoriteActivity;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.dialog.AddFolderDialog;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.util.SharedPrefs;

import org.junit.Test;

import app.core.favorite.FavoriteManager;

/** Job 9: the favourites screen with its folders. */
public class VodFavoritesTest extends VodSupport {

    /**
     * Inserts a favourite whose name uses the locale JSON list form, with a poster URL built from
     * the id and the given folder.
     */
    private static void favourite(int id, String name, String folder) {
        DramaFavorite favorite = new DramaFavorite();
        favorite.setDramaid(id);
        favorite.setDramaname("[{\"locale\":\"en\",\"str\":\"" + name + "\"}]");
        favorite.setImage("http://img.vod.example/poster/" + id + ".png");
        favorite.setFavtype(folder);
        FavoriteManager.getInstance().insert(favorite);
    }

    @Test
    public void foldersShowTheirFavouritesAndFoldersAndItemsComeAndGo() throws Exception {
        FavoriteManager.getInstance().reset();
        new SharedPrefs(home).putString("vod_fav_kinds", "All,Weekend,Kids,Add");
        // Two favourites go in Weekend and one in Kids, so All shows 3 and Kids shows 1.
        favourite(1003, "Harbour Promise", "Weekend");
        favourite(1002, "Harbour Voyage", "Weekend");
        favourite(1066, "Winter Frontier", "Kids");
        click(home.findViewById(R.id.favorite));
        await(NewFavoriteActivity.class, "Kids");
        Activity favourites = app.screen();
        RecyclerView grid = favourites.findViewById(R.id.rv_list);

        focus("All");
        assertEquals(3, grid.getAdapter().getItemCount());
        focus("Kids");
        assertTrue(shown("Winter Frontier"));
        assertEquals(1, grid.getAdapter().getItemCount());

        // a long press on an item asks, then removes it
        focus(grid, 0).performLongClick();
        app.run(300);
        assertTrue(dialog() instanceof ConfirmDialog);
        click(dialog().findViewById(R.id.confirm_positive));
        assertNull(FavoriteManager.getInstance().query(1066));
        assertTrue(find("Winter Frontier") == null);

        // a long press on a folder removes it with its favourites
        focus("Weekend").performLongClick();
        app.run(300);
        click(dialog().findViewById(R.id.folder_delete_button));
        // Deleting Weekend removes it from the stored list and deletes 1003, which was inside it.
        assertEquals("All,Kids,Add", new SharedPrefs(home).getStringWithDefault("vod_fav_kinds", ""));
        assertNull(FavoriteManager.getInstance().query(1003));
        assertTrue(find("Weekend") == null);

        // "Add" makes a new folder and keeps the favourites
        favourite(1004, "Silent Orchard", "Kids");
        // A favourite whose name list is empty; the grid must show the raw "[]".
        DramaFavorite nameless = new DramaFavorite();
        nameless.setDramaid(1005);
        nameless.setDramaname("[]");
        nameless.setFavtype("Kids");
        FavoriteManager.getInstance().insert(nameless);
        click("Add");
        assertTrue(dialog() instanceof AddFolderDialog);
        ((EditText) dialog().findViewById(R.id.folder_name_input)).setText("Later");
        click(dialog().findViewById(R.id.folder_confirm_button));
        assertTrue(app.runUntil(() -> shown("Later"), 5));
        // The new folder goes before "Add", and existing favourites keep their folder.
        assertEquals("All,Kids,Later,Add", new SharedPrefs(home).getStringWithDefault("vod_fav_kinds", ""));
        assertEquals("Kids", FavoriteManager.getInstance().query(1004).getFavtype());
        focus("Kids");
        // a favourite with an empty list of names shows it as it is
        assertTrue(shown("[]"));
        // Clicking a favourite opens its detail, which shows the title's story text.
        click("Silent Orchard");
        await(NewFilmDetailActivity.class, "Silent Orchard: a story of action.");
    }

    @Test
    public void upFromTheGridAndRemovingAFolderFindTheirFolderInAScrolledRow() throws Exception {
        FavoriteManager.getInstance().reset();
        StringBuilder kinds = new StringBuilder("All");
        // With 60 folders plus All the labels row has to scroll, and Folder 60 sits at position
        // 60.
        for (int i = 1; i <= 60; i++) {
            kinds.append(",Folder ").append(i);
        }
        new SharedPrefs(home).putString("vod_fav_kinds", kinds + ",Add");
        favourite(1066, "Winter Frontier", "Folder 60");
        click(home.findViewById(R.id.favorite));
        await(NewFavoriteActivity.class, "All");
        RecyclerView folders = app.screen().findViewById(R.id.rv_list_labels);
        // Focus on Folder 60 scrolls it into view; UP from the first grid item must return focus
        // to that same folder.
        View folder = focus(folders, 60);
        focus(app.screen().findViewById(R.id.rv_list), 0);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(folder.hasFocus());

        folder.performLongClick();
        app.run(300);
        click(dialog().findViewById(R.id.folder_delete_button));
        // After Folder 60 is deleted, focus moves to the folder before it, at position 59.
        assertTrue(folders.getLayoutManager().findViewByPosition(59).hasFocus());
    }
}
