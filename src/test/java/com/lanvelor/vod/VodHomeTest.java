/*
 * Drives the VOD home as a remote-control user would, using the VodSupport helpers to focus tabs,
 * click items and check which activity each action starts and with which intent extras. Some tests
 * put a route at index 0 of the test server's route list so it sees each request before the
 * default routes. These routes fail a content page's first request, answer it with empty lists, or
 * hold its reply until the home is destroyed. Returning false from a route passes the request on
 * to the default data.
 */
package com.lanvelor.vod;

import standin.StartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.HostCrypto;
import standin.StandInServer;

/** Jobs 1 and 2: the VOD home's tabs, pages and buttons, and a content page's sections. */
public class VodHomeTest extends VodSupport {

    @Test
    public void tabsShowTheirPagesAndOpenTheirCategoryButtonsOpenTheirScreens() throws Exception {
        // The welcome text is awaited first so that the tabs list is laid out before focus() looks
        // up position 3.
        assertTrue(app.runUntil(() -> shown("Welcome: new films every week in the VOD section."), 30));
        ViewPager pager = home.findViewById(R.id.vp_home);

        // a content tab not loaded yet: the pager hides and shows its page a second later
        RecyclerView tabs = home.findViewById(R.id.tv_tabs);
        // Focusing tab 3 is enough to switch pages, with no click. Right after the focus moves,
        // the pager is hidden.
        focus(tabs, 3);
        assertEquals(View.GONE, pager.getVisibility());
        // The 1200 covers the one-second delay before the pager shows the focused tab's page.
        // Checking any earlier would still see GONE.
        app.run(1200);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(app.runUntil(() -> shown("Winter Frontier"), 20));
        // The page's content is requested with the tab's cpId, 129, and the VOD route records each
        // call.
        assertTrue(vod().calls.contains("getFilterDetail?cpId=129"));

        // Clicking the content tab that already has focus opens its category screen, whose cpid
        // extra must match that tab's 129.
        click(tabs.getLayoutManager().findViewByPosition(3));
        await(NewCategoryActivity.class, "Sci-Fi");
        assertEquals(129, intent().getIntExtra("cpid", 0));

        // the live tab opens the live player; the toolbar buttons their screens
        tabs.getLayoutManager().findViewByPosition(0).performClick();
        // getNextStartedActivity takes the latest start off Robolectric's queue, so each check
        // sees only the activity its own click started.
        assertEquals(FullScreenPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // the same index.
        int[] buttons = {R.id.history, R.id.favorite, R.id.search, R.id.contact};
        Class<?>[] screens = {NewHistoryActivity.class, NewFavoriteActivity.class, NewSearchActivity.class, ContactUsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aContentPageShowsItsSectionsWhoseItemsOpenDetailMoreAndCategory() throws Exception {
        // Tab 2 holds the page with cpId 135, as the later page(135) lookup and the cpid extras
        // show.
        tab(2);
        assertTrue(app.runUntil(() -> shown("Harbour Promise") && shown("Paper Bridge"), 20));

        click("Harbour Promise");
        await(NewFilmDetailActivity.class, "Director: Kenji Ito");
        // The detail screen gets the drama both as a parcel and as its id in string form, and both
        // must carry 1003.
        assertEquals(1003, ((NewDramaInfo) intent().getParcelableExtra("dramaInfo")).getContentId());
        assertEquals("1003", intent().getStringExtra("contentId"));

        // the tiles: "Filter" opens the category screen, a genre its list
        RecyclerView content = page(135);
        // RecyclerView keeps views only for positions on or near the screen, so position 14 is
        // scrolled in before the Filter tile can be found.
        content.scrollToPosition(14);
        app.run(500);
        click(StartApp.find(home.getWindow().getDecorView(), "Filter"));
        await(NewCategoryActivity.class, "Action");
        assertEquals(135, intent().getIntExtra("cpid", 0));
        // Searches the home's window rather than the screen in front, because the genre tile is on
        // the home page behind the category screen.
        click(StartApp.find(home.getWindow().getDecorView(), "Action"));
        await(MoreVodActivity.class, null);
        // The genre's list is identified by its tag id together with the page's cpid.
        assertEquals(13501, intent().getIntExtra("operationTagId", 0));
        assertEquals(135, intent().getIntExtra("cpid", 0));

        // the last cell of a genre's section opens its whole list
        content.scrollToPosition(28);
        app.run(500);
        // Position 28 is the genre section's last cell, and it must open the same list, with the
        // same tag, as the genre tile.
        click(content.getLayoutManager().findViewByPosition(28));
        await(MoreVodActivity.class, null);
        assertEquals(13501, intent().getIntExtra("operationTagId", 0));
        // The progress bar going away shows that the list screen finished loading.
        assertTrue(app.runUntil(() -> app.screen().findViewById(R.id.progress_bar).getVisibility() == View.GONE, 20));
    }

    @Test
    public void aContentPageThatFailedToLoadLoadsAgainWhenShownNext() throws Exception {
        // the server fails the page's first request
        AtomicBoolean failed = new AtomicBoolean();
        app.server.routes.add(0, (ex, host, path, query, body) -> {
            // getAndSet makes only the first getFilterDetail request fail. Every later one returns
            // false and falls through to the normal data.
            if (!path.endsWith("/getFilterDetail") || failed.getAndSet(true)) {
                return false;
            }
            // A reply with code 1 and a message is the failure the page must survive.
            StandInServer.sendJson(ex, new JSONObject().put("code", 1).put("msg", "busy"));
            return true;
        });
        tab(2);
        assertTrue(app.runUntil(failed::get, 20));
        // The extra second gives the page time to show content if it were going to, which is what
        // makes the assertFalse below meaningful.
        app.run(1000);
        assertFalse(shown("Harbour Promise"));
        // Moving to tab 3 and back to tab 2 shows the page again, and that must send a second,
        // successful request.
        tab(3);
        tab(2);
        assertTrue(app.runUntil(() -> shown("Harbour Promise"), 20));
    }

    @Test
    public void aContentPageWithNoCategoriesShowsTheFilterTile() throws Exception {
        // The same empty array fills all four lists of the reply.
        JSONArray none = new JSONArray();
        String empty = new JSONObject().put("firstDramas", none).put("lastDramas", none)
                .put("filterInfos", none).put("filterDramas", none).toString();
        app.server.routes.add(0, (ex, host, path, query, body) -> {
            if (!path.endsWith("/getFilterDetail")) {
                return false;
            }
            // The reply has code 0 and its data encrypted with HostCrypto, so it reads as a
            // successful reply that holds nothing.
            StandInServer.sendJson(ex, new JSONObject().put("code", 0).put("data", HostCrypto.encrypt(empty, false)));
            return true;
        });
        tab(3);
        // Even when every list is empty, page 129 must still contain the Filter tile.
        assertTrue(app.runUntil(() -> StartApp.find(page(129), "Filter") != null, 20));
    }

    @Test
    public void aContentPageWhoseReplyComesAfterTheHomeClosedBuildsNothing() throws Exception {
        // the server holds the page's reply until the home screen is gone
        Semaphore reply = new Semaphore(0);
        AtomicBoolean asked = new AtomicBoolean();
        app.server.routes.add(0, (ex, host, path, query, body) -> {
            // Only the first getFilterDetail request blocks on the semaphore, holding its server
            // thread until release. The route then returns false, so the default route still
            // answers it.
            if (path.endsWith("/getFilterDetail") && !asked.getAndSet(true)) {
                reply.acquireUninterruptibly();
            }
            return false;
        });
        tab(2);
        assertTrue(app.runUntil(asked::get, 20));
        // Runs pause, stop and destroy on the home by hand, as Android would on closing it, while
        // the reply is still held.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        // Lets the held reply go out only after the home has been destroyed.
        reply.release();
        assertTrue(app.runUntil(() -> vod().calls.contains("getFilterDetail?cpId=135"), 20));
        // No assertion follows: the test passes as long as running on for two seconds with the
        // late reply raises nothing.
        app.run(2000);
    }
}
