/*
 * Checks SearchParser on pages from a search site whose base URL is stored under the SearchSiteUrl
 * preference, with the JsWebView shadow in place for SiteFetch. Parser mode 0 gives TrackPage
 * results with a next-page URL, and mode 1 gives PlaylistPage results. SiteFetch.parse feeds raw
 * HTML straight in to check that a cut or foreign page reports an error. The ids and trackIds
 * helpers build plain lists so whole id sequences can be compared.
 */
package com.melvora.audioplayer.libs.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.melvora.audioplayer.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.JsWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsWebView.class)
public class SearchParserTest {
    private Application app;
    private String site;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host points the app at the search site stand-in.
        site = Preferences.getString("SearchSiteUrl", null);
    }

    @Test
    public void trackSearchGivesMatchingTracksPageByPage() {
        SiteFetch first = SiteFetch.fetch(app, new SearchRequestSource("river", null), new SearchParser(app, 0));
        assertNull(first.error);
        SearchParser.TrackPage page = (SearchParser.TrackPage) first.data;
        // A first page holds 20 tracks. Only the first five ids are compared, and they need not
        // all contain the query word, as r01Hymn shows.
        assertEquals(20, page.tracks.size());
        assertEquals(ids("t01aRiverSong", "t02bRiverLight", "t05eBlueRiver", "t08hRiverRun", "r01Hymn"), trackIds(page.tracks).subList(0, 5));
        OnlineTrack track = page.tracks.get(0);
        assertEquals("River Song", track.getTitle());
        assertEquals("Clara Vance", track.getArtist());
        // Artwork URLs are built on the site's base URL with the track id in the path.
        assertEquals(site + "/vi/t01aRiverSong/default.png", track.getArtworkUrl());
        assertNotNull(page.nextPageUrl);

        // The second page mixes the last track with playlists; only the track is kept.
        SiteFetch second = SiteFetch.fetch(app, new SearchRequestSource("river", page.nextPageUrl), new SearchParser(app, 0));
        SearchParser.TrackPage last = (SearchParser.TrackPage) second.data;
        assertEquals(ids("t11kRiverDeep"), trackIds(last.tracks));
        // A missing next-page URL marks the end of paging.
        assertNull(last.nextPageUrl);
    }

    @Test
    public void playlistSearchGivesPlaylistsWithCountAuthorAndArtwork() {
        SiteFetch fetch = SiteFetch.fetch(app, new SearchRequestFactory("river", null), new SearchParser(app, 1));
        assertNull(fetch.error);
        List<OnlinePlaylist> playlists = ((SearchParser.PlaylistPage) fetch.data).playlists;
        assertEquals(2, playlists.size());
        OnlinePlaylist playlist = playlists.get(0);
        assertEquals("PLriverSongs01", playlist.getId());
        assertEquals("River Songs", playlist.getName());
        assertEquals(4, playlist.trackCount);
        assertEquals("Weekend Mixes", playlist.author);
        // The expected artwork is the same thumbnail as the first track of the track search.
        assertEquals(site + "/vi/t01aRiverSong/default.png", playlist.artworkUrl);
    }

    @Test
    public void pageWithoutResultsGivesEmptyLastPage() {
        SiteFetch fetch = SiteFetch.fetch(app, new SearchRequestSource("zzzz", null), new SearchParser(app, 0));
        assertNull(fetch.error);
        SearchParser.TrackPage page = (SearchParser.TrackPage) fetch.data;
        // No results is not an error: the list is empty rather than null, and there is no next
        // page.
        assertTrue(page.tracks.isEmpty());
        assertNull(page.nextPageUrl);
    }

    @Test
    public void brokenPageIsReportedAsError() {
        // The JSON is cut off mid-object. Parsing must set error and leave tracks null, unlike the
        // empty list of the no-results case.
        SiteFetch cut = SiteFetch.parse(new SearchParser(app, 0),
                "<html><body><script id=\"initial-data\" type=\"application/json\">{\"items\": [{\"type\"");
        assertNotNull(cut.error);
        assertNull(((SearchParser.TrackPage) cut.data).tracks);

        // A page without the expected data block also reports an error, here in playlist mode.
        SiteFetch other = SiteFetch.parse(new SearchParser(app, 1), "<html><body>Service unavailable</body></html>");
        assertNotNull(other.error);
    }

    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

    private static List<String> trackIds(List<OnlineTrack> tracks) {
        List<String> list = new ArrayList<>();
        for (OnlineTrack track : tracks) {
            list.add(track.getId());
        }
        return list;
    }
}
