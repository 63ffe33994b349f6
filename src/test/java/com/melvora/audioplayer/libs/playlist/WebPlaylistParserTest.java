/*
 * Checks the results of WebPlaylistParser with the JsWebView shadow installed. Two tests fetch a
 * playlist through CachedHttpClient with SiteFetch.fetch, and one hands the parser a fixed page
 * with SiteFetch.parse.
 */
package com.melvora.audioplayer.libs.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.JsWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsWebView.class)
public class WebPlaylistParserTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void playlistPageGivesTitleAndTracksInOrder() {
        // The playlist id picks the page that is served; three tracks and no nextPageUrl mean the
        // whole list came on one page.
        SiteFetch fetch = SiteFetch.fetch(app, new PlaylistRequestSource("PLlanternsBest02", null), new WebPlaylistParser(app));
        assertNull(fetch.error);
        WebPlaylistParser.ParseResult result = (WebPlaylistParser.ParseResult) fetch.data;
        assertEquals("The Lanterns - Best Of", result.title);
        assertEquals(3, result.items.size());
        OnlineTrack first = result.items.get(0);
        assertEquals("t03cNightDrive", first.getId());
        assertEquals("Night Drive", first.getTitle());
        assertEquals("The Lanterns", first.getArtist());
        assertEquals("t11kRiverDeep", result.items.get(2).getId());
        assertNull(result.nextPageUrl);
    }

    @Test
    public void emptyPlaylistGivesNoTracks() {
        // An empty playlist is not an error: error stays null and items is an empty list, not
        // null.
        SiteFetch fetch = SiteFetch.fetch(app, new PlaylistRequestSource("PLnewRiver04", null), new WebPlaylistParser(app));
        assertNull(fetch.error);
        assertTrue(((WebPlaylistParser.ParseResult) fetch.data).items.isEmpty());
    }

    @Test
    public void brokenPageIsReportedAsError() {
        // A page without playlist data yields an error. The ParseResult is still delivered, with
        // items left null, so the error must be checked before items.
        SiteFetch fetch = SiteFetch.parse(new WebPlaylistParser(app), "<html><body>Sign in to continue</body></html>");
        assertNotNull(fetch.error);
        assertNull(((WebPlaylistParser.ParseResult) fetch.data).items);
    }
}
