/*
 * Exercises the "Online" search page against the search site set in the SearchSiteUrl preference,
 * with JsWebView shadowing web views and a phone-sized screen. Results arrive asynchronously, so
 * tests wait with await before reading rows. Setup searches page 0 for "river", waits for both
 * sections and drains launch activities. Tests then tap rows, open See-all screens that page in 20
 * items at a time, or point the preference at a silent local socket to race two queries.
 */
package com.melvora.audioplayer.screens.search.ui;

import static com.melvora.audioplayer.screens.search.ui.SearchHost.await;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.dragToEnd;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.row;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.section;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.tap;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.titles;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Host;
import standin.JsWebView;

/**
 * The Search tab's "Online" page over the search site stand-in (stubs/data/searchsite), on the
 * start command's phone screen; the site's pages hold 20 items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsWebView.class, qualifiers = "w360dp-h640dp")
public class OnlineSearchTest {
    /**
     * The first five track results for "river", in the site's order, shared by the section and
     * See-all checks.
     */
    private static final List<String> RIVER_TRACKS = Arrays.asList("River Song", "River Light (Acoustic)", "Blue River", "Down the River Run", "Hymn No. 1");
    private Activity home;
    private RecyclerView sections;

    @Before
    public void searchOnline() throws Exception {
        home = Host.startHome(null);
        sections = SearchHost.search(home, 0, "river");
        // Setup returns only once both sections, Tracks and Playlists, are present.
        await(() -> sections.getAdapter().getItemCount() == 2);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    @Test
    public void queryShowsOnlineTracksAndPlaylists() {
        assertEquals(Arrays.asList("Tracks", "Playlists"), titles(sections));
        assertEquals(RIVER_TRACKS, titles(section(sections, 0)));
        assertEquals(Arrays.asList("River Songs", "New River Playlist"), titles(section(sections, 1)));
    }

    @Test
    public void queryWithoutMatchesClearsTheSections() throws Exception {
        SearchHost.search(home, 0, "zzzz");
        // A query with no results must clear the sections left by "river".
        await(() -> sections.getAdapter().getItemCount() == 0);
    }

    @Test
    public void querySearchedWhileTheLastLoadsShowsItsOwnResults() throws Exception {
        String site = Preferences.getString("SearchSiteUrl", null);
        // Port 0 picks a free loopback port. The socket accepts the connection at the OS level but
        // never answers, so the first query hangs. The preference is restored before the second
        // query, whose results must show regardless. The try block closes the socket at the end.
        try (ServerSocket slowSite = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // The first query goes to a site that takes the request and has not answered yet.
            Preferences.putString("SearchSiteUrl", "http://127.0.0.1:" + slowSite.getLocalPort());
            SearchHost.search(home, 0, "zzzz");
            Preferences.putString("SearchSiteUrl", site);
            SearchHost.search(home, 0, "mix");
            await(() -> sections.getAdapter().getItemCount() > 0 && titles(section(sections, 0)).contains("Morning Mix"));
        }
    }

    @Test
    public void trackRowOffersTheAppWhoseOkOpensTheTrackOnTheSite() {
        // Row 1 is River Light (Acoustic), whose site id is checked in the viewed link.
        tap(section(sections, 0), 1);
        assertTrackShared("t02bRiverLight", ((FragmentActivity) home).getSupportFragmentManager());
    }

    @Test
    public void playlistRowOpensItsTracks() throws Exception {
        tap(section(sections, 1), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchTrackActivity.class.getName(), next.getComponent().getClassName());
        // The extra key is spelled onlinePlaylsitID, as the screen reads it.
        assertEquals("PLriverSongs01", next.getStringExtra("onlinePlaylsitID"));
        final RecyclerView list = Host.open(next).findViewById(R.id.rvSearchPlaylist);
        // The playlist's tracks load asynchronously, so the test waits for all four.
        await(() -> titles(list).size() == 4);
        assertEquals(Arrays.asList("River Song", "Blue River", "Down the River Run", "River Deep"), titles(list));
    }

    @Test
    public void seeAllTracksPagesOnAndFilters() throws Exception {
        Activity tracks = seeAll(0, SearchTrackActivity.class);
        assertEquals("river", tracks.getIntent().getStringExtra("keySearch"));
        final RecyclerView list = tracks.findViewById(R.id.rvSearchPlaylist);
        // The first page holds 20 rows. Dragging to the end loads the next page, and the count
        // reaching 21 shows it added one item, River Deep at index 20.
        await(() -> titles(list).size() == 20);
        assertEquals(RIVER_TRACKS, titles(list).subList(0, 5));

        dragToEnd(list);
        await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("River Deep", titles(list).get(20));
        // The filter works on the loaded rows, so "deep" leaves only the item from the second
        // page.
        type(list.getRootView(), "deep");
        assertEquals(Collections.singletonList("River Deep"), titles(list));
        tap(list, 0);
        assertTrackShared("t11kRiverDeep", ((FragmentActivity) tracks).getSupportFragmentManager());
    }

    @Test
    public void seeAllPlaylistsPagesOnFiltersAndOpensOne() throws Exception {
        // For "mix", section 0 holds Morning Mix, and its See all opens the playlist list.
        sections = SearchHost.search(home, 0, "mix");
        await(() -> titles(section(sections, 0)).contains("Morning Mix"));
        Activity playlists = seeAll(0, SearchPlaylistDetailActivity.class);
        final RecyclerView list = playlists.findViewById(R.id.rvSearchPlaylist);
        await(() -> titles(list).size() == 20);
        assertEquals(Arrays.asList("River Songs", "Morning Mix", "Evening Mix", "Road Trip Mix"), titles(list).subList(0, 4));

        dragToEnd(list);
        await(() -> list.getAdapter().getItemCount() == 21);
        // "sun" leaves one playlist, whose id and name go to the track screen as extras.
        type(list.getRootView(), "sun");
        assertEquals(Collections.singletonList("Sunday Mix"), titles(list));
        tap(list, 0);
        Intent next = shadowOf(playlists).getNextStartedActivity();
        assertEquals(SearchTrackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PLsundayMix08", next.getStringExtra("onlinePlaylsitID"));
        assertEquals("Sunday Mix", next.getStringExtra("onlinePlaylsitName"));
    }

    /** Taps "See all" of a section and opens the screen it starts. */
    private Activity seeAll(int position, Class<?> screen) {
        row(sections, position).findViewById(R.id.rlSeeAll).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Host.open(next);
    }

    /** Taps OK on the dialog the tap opened and checks the site's page of the track is viewed. */
    private static void assertTrackShared(String trackId, android.support.v4.app.FragmentManager manager) {
        // OK on the dialog starts a VIEW intent from the application, not the activity, so the
        // application's queue is read. Its URL is SearchSiteUrl plus "/watch?v=" and the track id.
        SearchHost.dialog(manager).getView().findViewById(R.id.tvOK).performClick();
        Host.idle();
        Intent view = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Preferences.getString("SearchSiteUrl", null) + "/watch?v=" + trackId, view.getDataString());
    }
}
