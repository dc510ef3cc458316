/*
 * Covers the VOD film detail screen through VodSupport's helpers, which open screens, move focus,
 * click, wait for activities and read dialogs, toasts, intents and the server's VOD records
 * through vod(). Series 1066, "Winter Frontier", has two seasons of six episodes that the detail
 * pages in tens. The tests check the player intent's extras, the history resume, the play count
 * the server records, the load error for an unknown title, and favourites moving between folders
 * stored in SharedPrefs.
 */
package com.lanvelor.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.dialog.FavKindDialog;
import com.lanvelor.dialog.InputDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.List;

import app.core.favorite.FavoriteManager;
import app.core.history.HistoryManager;

/** Job 7: the film detail with its episodes, play, favourite, history and play count. */
public class FilmDetailTest extends VodSupport {

    @Test
    public void theDetailShowsTheSeriesPlaysAnEpisodeAndResumesFromHistory() throws Exception {
        // History for 1066 is cleared so that the resume label checked later comes from this run.
        HistoryManager.getInstance().delete(1066);
        Activity detail = openSeries("Winter Frontier");
        for (String text : new String[]{"2023", "Sci-Fi", "Director: Kenji Ito", "Starring: Eva Lund, Sam Cole",
                "Winter Frontier: a story of scifi.", "6.7", "Winter Station", "1-10", "11-12"}) {
            assertTrue(text + " in\n" + app.texts(), shown(text));
        }
        // two seasons of six: the first page shows S1 1-6 and S2 1-4, the second S2 5-6
        RecyclerView episodes = detail.findViewById(R.id.drama_episode_view);
        assertEquals(10, episodes.getAdapter().getItemCount());
        focus("11-12");
        assertEquals(2, episodes.getAdapter().getItemCount());
        // Focus goes back to the first page, so positions 0 to 5 are S1E1 to S1E6 and position 6
        // is S2E1.
        focus("1-10");

        // S2E1 plays with the rest of the series queued
        click(episodes.getLayoutManager().findViewByPosition(6));
        await(VodPlayerActivity.class, null);
        DramaDetailBean.VideoInfosDTO video = intent().getParcelableExtra("videoInfo");
        assertEquals(2, video.getSeason());
        assertEquals(1, video.getEpisode());
        assertEquals("http://media.vod.example/vod/1066/s2e1.mkv", video.getP2purl());
        assertEquals(1066, ((NewDramaInfo) intent().getParcelableExtra("dramaInfo")).getContentId());
        // The queue holds every episode of both seasons, 6 + 6 = 12.
        List<DramaDetailBean.VideoInfosDTO> queue = intent().getParcelableArrayListExtra("series_season");
        assertEquals(12, queue.size());
        // The history entry is written asynchronously, so the test waits for it before going back.
        assertTrue(app.runUntil(() -> HistoryManager.getInstance().findByDramaId(1066) != null, 60));

        // back on the detail: the history label, and play resumes that episode
        back(detail);
        // The label is the history title string followed by " 1", the episode number last played.
        assertTrue(shown(detail, detail.getString(R.string.drama_info_history_title) + " 1"));
        click(detail.findViewById(R.id.play_button));
        await(VodPlayerActivity.class, null);
        video = intent().getParcelableExtra("videoInfo");
        assertEquals(2, video.getSeason());
        assertEquals(1, video.getEpisode());

        // the player's time report counts a play
        EventBus.getDefault().post(new TimeReport());
        assertTrue(app.runUntil(() -> vod().playCounts.containsKey("1066"), 10));
    }

    @Test
    public void aDetailTheServerDoesNotHaveClosesItsLoadingAndSaysSo() throws Exception {
        NewDramaInfo gone = new NewDramaInfo();
        gone.setContentId(1999);
        // Titles are JSON lists of locale and str pairs, the form the detail screen reads.
        gone.setAlbumTitle("[{\"locale\":\"en\",\"str\":\"Lost Film\"}]");
        app.open(new Intent(home, NewFilmDetailActivity.class).putExtra("dramaInfo", gone).putExtra("contentId", "1999"));
        app.run(3000);
        // After the failed load no loading dialog may remain open, and the load-error toast is
        // shown.
        assertNull(dialog());
        assertEquals(home.getString(R.string.vod_detail_load_error), toast());
    }

    @Test
    public void aFavouriteGoesIntoANewFolderAndComesOutAgain() throws Exception {
        FavoriteManager.getInstance().removeFavorite(1066);
        // Only "All" and "Add" exist at first, so choosing Add must ask for a name.
        new SharedPrefs(home).putString("vod_fav_kinds", "All,Add");
        Activity detail = openSeries("Winter Frontier");
        click(detail.findViewById(R.id.favorite_icon));
        assertTrue(dialog() instanceof FavKindDialog);
        click("Add");
        assertTrue(dialog() instanceof InputDialog);
        ((EditText) dialog().findViewById(R.id.text_input_url)).setText("Weekend");
        click(dialog().findViewById(R.id.confirm_button));
        DramaFavorite favorite = FavoriteManager.getInstance().query(1066);
        assertEquals("Weekend", favorite.getFavtype());
        // The new folder is stored before "Add", which stays last in the list.
        assertEquals("All,Weekend,Add", new SharedPrefs(home).getStringWithDefault("vod_fav_kinds", ""));
        assertEquals(detail.getString(R.string.toast_collected), toast());

        // a favourite is taken out with one click; the next goes into a folder that exists
        click(detail.findViewById(R.id.favorite_icon));
        assertNull(FavoriteManager.getInstance().query(1066));
        assertEquals(detail.getString(R.string.toast_not_collected), toast());
        click(detail.findViewById(R.id.favorite_icon));
        // Choosing an existing folder saves the favourite and closes the dialog without asking for
        // a name.
        click("Weekend");
        assertEquals("Weekend", FavoriteManager.getInstance().query(1066).getFavtype());
        assertNull(dialog());
    }
}
