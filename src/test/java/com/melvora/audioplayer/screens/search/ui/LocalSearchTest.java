/*
 * Exercises the "On this device" search page. Setup creates three playlists and searches page 1
 * for "i", giving an outer list of sections whose rows hold their own inner lists. Tests tap rows
 * or "See all" through SearchHost, then read the intent that home or the opened screen started, or
 * the current playback item. Setup drains activities started during launch, so each test's first
 * getNextStartedActivity is its own tap's.
 */
package com.melvora.audioplayer.screens.search.ui;

import static com.melvora.audioplayer.screens.search.ui.SearchHost.row;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.section;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.tap;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.titles;
import static com.melvora.audioplayer.screens.search.ui.SearchHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivity;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.playlists.ui.PlaylistDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.Host;

/**
 * The Search tab's "On this device" page over the default songs ("Morning Light", "Evening Tide"
 * by Ada Lane, "Night Train" by Ben Ortiz) and three playlists, searched for "i".
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
    private Activity home;
    /**
     * The outer list: one row per result section, each holding an inner list read through
     * section().
     */
    private RecyclerView sections;

    @Before
    public void searchOnTheDevice() throws Exception {
        home = Host.startHome(null);
        // "i" matches Chill and Chill Out but not Workout, which the See-all filter test reaches
        // only by typing "out".
        for (String name : new String[]{"Chill", "Chill Out", "Workout"}) {
            PlaylistQueries.createPlaylist(home, new Album(name));
        }
        // Page index 1 is "On this device"; OnlineSearchTest uses page 0.
        sections = SearchHost.search(home, 1, "i");
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    @Test
    public void queryShowsMatchingSongsPlaylistsAndArtists() {
        // Only Ben Ortiz contains an "i", so Ada Lane is left out of Artists.
        assertEquals(Arrays.asList("Tracks", "Playlists", "Artists"), titles(sections));
        // All three titles contain "i"; the section keeps store order, unlike the title-sorted
        // See-all list below.
        assertEquals(Arrays.asList("Morning Light", "Evening Tide", "Night Train"), titles(section(sections, 0)));
        assertEquals(Arrays.asList("Chill", "Chill Out"), titles(section(sections, 1)));
        assertEquals(Collections.singletonList("Ben Ortiz"), titles(section(sections, 2)));
    }

    @Test
    public void songRowPlaysItAndOpensNowPlaying() {
        // Row 2 of Tracks is Night Train, which becomes the current item.
        tap(section(sections, 0), 2);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Night Train", PlaybackController.getInstance().getCurrentItem().getTitle());
    }

    @Test
    public void playlistRowOpensItsDetail() {
        // Row 1 is Chill Out; the detail screen gets it as a parcelled Album under kPlaylist.
        tap(section(sections, 1), 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlaylistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Chill Out", ((Album) next.getParcelableExtra("kPlaylist")).name);
    }

    @Test
    public void playlistRowInASongRowsPlaceOnlyOpensThePlaylist() {
        // "chill" matches no song or artist, so Playlists moves to position 0, where Tracks
        // usually sits. Pressing its row must start only the detail screen, with no playback
        // screen after it.
        SearchHost.search(home, 1, "chill");
        assertEquals(Collections.singletonList("Playlists"), titles(sections));
        SearchHost.press(section(sections, 0), 0);
        assertEquals(PlaylistDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void artistRowOpensItsDetail() {
        // Artists travel as a parcelled Playlist under kArtists, unlike playlists, which travel as
        // Album.
        tap(section(sections, 2), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ben Ortiz", ((Playlist) next.getParcelableExtra("kArtists")).name);
    }

    @Test
    public void seeAllSongsListsTheMatchesFiltersAndPlays() {
        // The See-all track screen sorts by title, so Evening Tide comes before Morning Light.
        Activity songs = seeAll(0, LocalSearchTrackActivity.class);
        RecyclerView list = songs.findViewById(R.id.rvTrack);
        assertEquals(Arrays.asList("Evening Tide", "Morning Light", "Night Train"), titles(list));
        // "ight" keeps Morning Light and Night Train; tapping row 1 then plays Night Train.
        type(songs.getWindow().getDecorView(), "ight");
        assertEquals(Arrays.asList("Morning Light", "Night Train"), titles(list));
        tap(list, 1);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Night Train", PlaybackController.getInstance().getCurrentItem().getTitle());
    }

    @Test
    public void seeAllPlaylistsListsTheMatchesFiltersAndOpensOne() {
        Activity playlists = seeAll(1, LocalSearchPlaylistActivity.class);
        RecyclerView list = playlists.findViewById(R.id.rvPlaylists);
        assertEquals(Arrays.asList("Chill", "Chill Out"), titles(list));
        type(playlists.getWindow().getDecorView(), "out");
        // Workout has no "i", so typed text replaces the passed query rather than narrowing its
        // results.
        assertEquals(Arrays.asList("Chill Out", "Workout"), titles(list));
        tap(list, 1);
        Intent next = shadowOf(playlists).getNextStartedActivity();
        assertEquals(PlaylistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Workout", ((Album) next.getParcelableExtra("kPlaylist")).name);
    }

    @Test
    public void seeAllArtistsListsTheMatchesFiltersAndOpensOne() {
        Activity artists = seeAll(2, LocalSearchArtistActivity.class);
        RecyclerView list = artists.findViewById(R.id.rvPlaylists);
        assertEquals(Collections.singletonList("Ben Ortiz"), titles(list));
        // Ada Lane matched no "i" but appears for "ada", again because typed text replaces the
        // query.
        type(artists.getWindow().getDecorView(), "ada");
        assertEquals(Collections.singletonList("Ada Lane"), titles(list));
        tap(list, 0);
        Intent next = shadowOf(artists).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ada Lane", ((Playlist) next.getParcelableExtra("kArtists")).name);
    }

    @Test
    public void artistRowShownInAnothersPlaceKeepsItsOwnPicture() throws Exception {
        // A song with only a path and IS_MUSIC has no artist tag, so it is listed under the artist
        // "<unknown>".
        ContentValues untagged = new ContentValues();
        untagged.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/untagged.mp3");
        untagged.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        home.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, untagged);
        Activity artists = seeAll(2, LocalSearchArtistActivity.class);
        RecyclerView list = artists.findViewById(R.id.rvPlaylists);
        type(artists.getWindow().getDecorView(), "unknown");
        assertEquals(Collections.singletonList("<unknown>"), titles(list));
        ImageView artwork = row(list, 0).findViewById(R.id.artworkView);
        Drawable.ConstantState placeholder = artists.getDrawable(R.drawable.artwork_artist_default).getConstantState();
        // Polls up to 200 times, 10 ms apart, while the placeholder shows, giving any picture
        // loaded for the row time to land. The assertion then needs the default picture to remain.
        for (int i = 0; i < 200 && artwork.getDrawable().getConstantState() == placeholder; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertEquals(placeholder, artwork.getDrawable().getConstantState());
    }

    /** Taps "See all" of a section and opens the screen it starts, which gets the query. */
    private Activity seeAll(int position, Class<?> screen) {
        // The "See all" button inside the section row at this position.
        row(sections, position).findViewById(R.id.rlSeeAll).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The query travels to the See-all screen under keySearch.
        assertEquals("i", next.getStringExtra("keySearch"));
        return Host.open(next);
    }
}
