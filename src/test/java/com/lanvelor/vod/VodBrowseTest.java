/*
 * Exercises VOD browsing: the category grid for Movies (cpid 135, 64 titles) in pages of 50, the
 * filter grid and the more list in pages of 60. Pagination is checked by the adapter's item count,
 * the page indicator text and how often each request appears in vod().calls. focusOnAndOn sends
 * two focus moves before the loop runs again, so a second load request would be made while the
 * first is still pending; the tests then check that exactly one request went out.
 */
package com.lanvelor.vod;

import standin.StartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.FilterActivity;
import com.lanvelor.activity.MoreVodActivity;
import com.lanvelor.activity.NewCategoryActivity;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.activity.NewSearchActivity;
import com.lanvelor.adapter.DramaFilterAdapter;
import com.lanvelor.dialog.NumberInputDialog;

import org.junit.Test;

import java.util.Collections;

/** Jobs 3, 4 and 5: category browse with its pages, the filter, the more list. */
public class VodBrowseTest extends VodSupport {

    /** From the VOD home: the Movies tab (cpId 135) opens its category screen. */
    private void openMovies() throws InterruptedException {
        // The grid's Movies entry is at position 2; the wait ends once the category screen shows
        // "Sci-Fi".
        tab(2);
        click(((RecyclerView) home.findViewById(R.id.tv_tabs)).getLayoutManager().findViewByPosition(2));
        await(NewCategoryActivity.class, "Sci-Fi");
    }

    /**
     * Text of the TextView with this id on the current screen.
     */
    private String text(int id) {
        return ((TextView) app.screen().findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesPageOnAsFocusNearsTheEndAndJumpToAPage() throws Exception {
        openMovies();
        RecyclerView grid = app.screen().findViewById(R.id.rv_list);
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 50, 20));
        // Before any focus moves, tv_page shows only the total.
        assertEquals("64", text(R.id.tv_page));

        focus(grid, 45);
        // Focus on item 45 near the end of 50 loads page 2: 50 + 14 = 64 items, and the indicator
        // reads "46/64", the focused position plus one over the total.
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 64, 20));
        assertEquals("46/64", text(R.id.tv_page));

        // MENU asks for a page: nothing typed is refused, page 2 replaces the grid, page 3 is not there
        press(KeyEvent.KEYCODE_MENU);
        NumberInputDialog pages = (NumberInputDialog) dialog();
        click(pages.findViewById(R.id.confirm));
        assertTrue(pages.isShowing());
        assertEquals(app.screen().getString(R.string.no_input), toast());
        ((EditText) pages.findViewById(R.id.input)).setText("2");
        click(pages.findViewById(R.id.confirm));
        // Page 2 replaces the grid rather than adding to it: 14 items, with the first being title
        // 51 of 64.
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 14, 20));
        assertEquals("51/64", text(R.id.tv_page));
        // 64 titles in pages of 50 make two pages, so page 3 is refused and the grid keeps its 14
        // items.
        press(KeyEvent.KEYCODE_MENU);
        ((EditText) dialog().findViewById(R.id.input)).setText("3");
        click(dialog().findViewById(R.id.confirm));
        assertEquals(app.screen().getString(R.string.lable_no_page), toast());
        assertEquals(14, grid.getAdapter().getItemCount());
        press(KeyEvent.KEYCODE_MENU);
        ((EditText) dialog().findViewById(R.id.input)).setText("12345678901");
        click(dialog().findViewById(R.id.confirm));
        assertEquals(app.screen().getString(R.string.lable_no_page), toast());

        // another category starts again at its first page
        click("Comedy");
        assertTrue(app.runUntil(() -> "17".equals(text(R.id.tv_page)) && grid.getAdapter().getItemCount() == 17, 20));
        // The new category's first request asks for page 1 again.
        assertTrue(vod().calls.contains("getDramaList?operationTagIds=13502&pageNo=1&pageSize=50"));
        click(grid.getLayoutManager().findViewByPosition(0));
        await(NewFilmDetailActivity.class, "Hidden Signal");
    }

    @Test
    public void theFilterNarrowsTheGridChoiceByChoiceAndUpTakesTheLastBack() throws Exception {
        openMovies();
        // The category's decor view is kept so the filter button can be clicked after the search
        // screen has opened above it.
        View category = app.screen().getWindow().getDecorView();
        click(category.findViewById(R.id.ll_vod_search));
        await(NewSearchActivity.class, null);
        click(category.findViewById(R.id.ll_vod_filter));
        await(FilterActivity.class, "Documentary");
        assertTrue(app.runUntil(() -> "64".equals(text(R.id.page_indicator)), 20));

        // Choosing a year narrows the grid to 9 titles and hides the year row.
        click("2023");
        assertTrue(app.runUntil(() -> "9".equals(text(R.id.page_indicator)), 20));
        assertEquals(View.GONE, app.screen().findViewById(R.id.premiered_row).getVisibility());
        click("UK");
        assertTrue(app.runUntil(() -> "3".equals(text(R.id.page_indicator)), 20));
        // The query carries the year and the country; the filters not chosen are sent as -1.
        assertTrue(vod().calls.contains("queryDramaList?cpid=135&premiered=2023&country=uk&genres=-1&features=-1&pageNo=1&pageSize=60"));
        RecyclerView grid = app.screen().findViewById(R.id.drama_grid);
        assertEquals(3, grid.getAdapter().getItemCount());

        // UP on the genre row takes the country back
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(app.runUntil(() -> "9".equals(text(R.id.page_indicator)), 20));
        assertEquals(View.VISIBLE, app.screen().findViewById(R.id.country_row).getVisibility());
        assertEquals(9, grid.getAdapter().getItemCount());

        // a title with a brace that is not JSON shows as it is, in its row and once chosen
        RecyclerView countries = app.screen().findViewById(R.id.country_row);
        ((DramaFilterAdapter) countries.getAdapter()).getSelectedDrama().setTitle("UK {new}");
        countries.getAdapter().notifyDataSetChanged();
        app.run(300);
        click("UK {new}");
        assertTrue(shown("UK {new}"));
    }

    @Test
    public void theMoreListPagesOnAndOpensTheDetail() throws Exception {
        // The Movies row on the VOD home is scrolled to position 14 so that its "All" entry is
        // laid out and can be found.
        tab(2);
        assertTrue(app.runUntil(() -> shown("Harbour Promise"), 20));
        page(135).scrollToPosition(14);
        app.run(500);
        click(StartApp.find(home.getWindow().getDecorView(), "All"));
        await(MoreVodActivity.class, null);
        RecyclerView grid = app.screen().findViewById(R.id.grid_view);
        // a title row, then the first 60 of 64
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 61, 20));
        assertTrue(shown("All"));
        // focus moving on inside the prefetch window asks for the next page once
        focusOnAndOn(grid, 54);
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 65, 20));
        // The extra run lets any duplicate request arrive before the count of page-2 calls is
        // checked.
        app.run(500);
        assertEquals(65, grid.getAdapter().getItemCount());
        assertEquals(1, Collections.frequency(vod().calls, "getDramaList?operationTagIds=13500&pageNo=2&pageSize=60"));
        assertEquals("55/64", text(R.id.page_indicator));
        click(grid.getLayoutManager().findViewByPosition(55));
        await(NewFilmDetailActivity.class, null);
        assertNotNull(intent().getParcelableExtra("dramaInfo"));
        // 64 titles fit in two pages of 60, so there is no request for page 3.
        assertFalse(vod().calls.contains("getDramaList?operationTagIds=13500&pageNo=3&pageSize=60"));
    }

    /** Moves the focus to the item at this position and on to the next before any reply comes in. */
    private void focusOnAndOn(RecyclerView grid, int position) throws InterruptedException {
        // Scrolling one past the target lays out both positions, so findViewByPosition does not
        // return null.
        grid.scrollToPosition(position + 1);
        app.run(300);
        // Both focus moves happen before the loop runs again, so the second falls inside the
        // window before the first reply comes in.
        grid.getLayoutManager().findViewByPosition(position).requestFocus();
        grid.getLayoutManager().findViewByPosition(position + 1).requestFocus();
    }

    @Test
    public void aRefusedPageKeepsTheNextPageAndFocusAsksForItOnce() throws Exception {
        openMovies();
        RecyclerView grid = app.screen().findViewById(R.id.rv_list);
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 50, 20));
        // Page 5 of two pages is refused; the grid must still load page 2 when focus nears its
        // end, and ask for it only once.
        press(KeyEvent.KEYCODE_MENU);
        ((EditText) dialog().findViewById(R.id.input)).setText("5");
        click(dialog().findViewById(R.id.confirm));
        assertEquals(app.screen().getString(R.string.lable_no_page), toast());

        focusOnAndOn(grid, 44);
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 64, 20));
        app.run(500);
        assertEquals(64, grid.getAdapter().getItemCount());
        assertEquals(1, Collections.frequency(vod().calls, "getDramaList?operationTagIds=13500&pageNo=2&pageSize=50"));
    }

    @Test
    public void aPageAskedForBeforeThereAreCategoriesIsIgnored() throws Exception {
        // a section the server has no categories for
        app.open(new Intent(home, NewCategoryActivity.class).putExtra("cpid", 999));
        await(NewCategoryActivity.class, null);
        app.run(500);
        press(KeyEvent.KEYCODE_MENU);
        ((EditText) dialog().findViewById(R.id.input)).setText("2");
        click(dialog().findViewById(R.id.confirm));
        assertTrue(app.screen() instanceof NewCategoryActivity && !app.screen().isFinishing());
    }

    /**
     * Opens the filter from Movies, waits for the unfiltered total of 64 and returns its grid.
     */
    private RecyclerView openFilter() throws InterruptedException {
        openMovies();
        click(app.screen().findViewById(R.id.ll_vod_filter));
        await(FilterActivity.class, "Documentary");
        assertTrue(app.runUntil(() -> "64".equals(text(R.id.page_indicator)), 20));
        return app.screen().findViewById(R.id.drama_grid);
    }

    @Test
    public void theFilterGridAsksForTheNextPageOnce() throws Exception {
        RecyclerView grid = openFilter();
        focusOnAndOn(grid, 50);
        // Page 2 adds the remaining 4 to the first 60.
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 64, 20));
        app.run(500);
        assertEquals(64, grid.getAdapter().getItemCount());
        assertEquals(1, Collections.frequency(vod().calls,
                "queryDramaList?cpid=135&premiered=-1&country=-1&genres=-1&features=-1&pageNo=2&pageSize=60"));
    }

    @Test
    public void aChoiceMadeWhileTheNextPageLoadsShowsOnlyItsResults() throws Exception {
        RecyclerView grid = openFilter();
        // Focus on item 50 starts the page-2 load, and 2023 is chosen before it answers. Only the
        // 9 filtered titles must remain, with no late page appended.
        grid.scrollToPosition(50);
        app.run(300);
        grid.getLayoutManager().findViewByPosition(50).requestFocus();
        click("2023");
        assertTrue(app.runUntil(() -> "9".equals(text(R.id.page_indicator)), 20));
        app.run(500);
        assertEquals(9, grid.getAdapter().getItemCount());
    }

    @Test
    public void theLastFilterRowCommitsOnAnEmptyGridAndUpTakesItBack() throws Exception {
        openFilter();
        click("2023");
        assertTrue(app.runUntil(() -> "9".equals(text(R.id.page_indicator)), 20));
        click("UK");
        assertTrue(app.runUntil(() -> "3".equals(text(R.id.page_indicator)), 20));
        // Comedy leaves an empty grid. DOWN from the last row then hides the features row, and UP
        // shows it again.
        click("Comedy");
        assertTrue(app.runUntil(() -> "0".equals(text(R.id.page_indicator)), 20));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, app.screen().findViewById(R.id.features_row).getVisibility());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, app.screen().findViewById(R.id.features_row).getVisibility());
    }
}
