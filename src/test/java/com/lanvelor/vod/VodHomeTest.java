package com.lanvelor.vod;

import standin.StartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.R;
import com.lanvelor.activity.ContactUsActivity;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.MoreVodActivity;
import com.lanvelor.activity.NewCategoryActivity;
import com.lanvelor.activity.NewFavoriteActivity;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.activity.NewHistoryActivity;
import com.lanvelor.activity.NewSearchActivity;
import com.lanvelor.model.NewDramaInfo;

import org.junit.Test;

/** Jobs 1 and 2: the VOD home's tabs, pages and buttons, and a content page's sections. */
public class VodHomeTest extends VodSupport {

    @Test
    public void tabsShowTheirPagesAndOpenTheirCategoryButtonsOpenTheirScreens() throws Exception {
        assertTrue(app.runUntil(() -> shown("Welcome: new films every week in the VOD section."), 30));
        ViewPager pager = home.findViewById(R.id.vp_home);

        // a content tab not loaded yet: the pager hides and shows its page a second later
        RecyclerView tabs = home.findViewById(R.id.tv_tabs);
        focus(tabs, 3);
        assertEquals(View.GONE, pager.getVisibility());
        app.run(1200);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(app.runUntil(() -> shown("Winter Frontier"), 20));
        assertTrue(vod().calls.contains("getFilterDetail?cpId=129"));

        click(tabs.getLayoutManager().findViewByPosition(3));
        await(NewCategoryActivity.class, "Sci-Fi");
        assertEquals(129, intent().getIntExtra("cpid", 0));

        // the live tab opens the live player; the toolbar buttons their screens
        tabs.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(FullScreenPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        int[] buttons = {R.id.history, R.id.favorite, R.id.search, R.id.contact};
        Class<?>[] screens = {NewHistoryActivity.class, NewFavoriteActivity.class, NewSearchActivity.class, ContactUsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aContentPageShowsItsSectionsWhoseItemsOpenDetailMoreAndCategory() throws Exception {
        tab(2);
        assertTrue(app.runUntil(() -> shown("Harbour Promise") && shown("Paper Bridge"), 20));

        click("Harbour Promise");
        await(NewFilmDetailActivity.class, "Director: Kenji Ito");
        assertEquals(1003, ((NewDramaInfo) intent().getParcelableExtra("dramaInfo")).getContentId());
        assertEquals("1003", intent().getStringExtra("contentId"));

        // the tiles: "Filter" opens the category screen, a genre its list
        RecyclerView content = page(135);
        content.scrollToPosition(14);
        app.run(500);
        click(StartApp.find(home.getWindow().getDecorView(), "Filter"));
        await(NewCategoryActivity.class, "Action");
        assertEquals(135, intent().getIntExtra("cpid", 0));
        click(StartApp.find(home.getWindow().getDecorView(), "Action"));
        await(MoreVodActivity.class, null);
        assertEquals(13501, intent().getIntExtra("operationTagId", 0));
        assertEquals(135, intent().getIntExtra("cpid", 0));

        // the last cell of a genre's section opens its whole list
        content.scrollToPosition(28);
        app.run(500);
        click(content.getLayoutManager().findViewByPosition(28));
        await(MoreVodActivity.class, null);
        assertEquals(13501, intent().getIntExtra("operationTagId", 0));
        assertTrue(app.runUntil(() -> app.screen().findViewById(R.id.progress_bar).getVisibility() == View.GONE, 20));
    }
}
