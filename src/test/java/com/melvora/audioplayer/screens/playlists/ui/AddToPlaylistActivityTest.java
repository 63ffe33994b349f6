/*
 * Adds songs to playlists along two paths, checked against the playlist member rows in the store.
 * The first path goes through a song's menu on the Songs tab, and the second through the song edit
 * screen, where videos can be added too. Each test ticks a row under a title filter, clears the
 * filter and then commits, so a tick must outlive the filter that was on when it was made. The
 * last test checks that two videos whose paths differ only in case are kept apart.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.library.PlaylistMemberQueries;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Host;
import standin.MediaLibrary;

/** Adding songs to playlists, from the song menu and from song editing. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistActivityTest {

    @Test
    public void theSongMenuAddsTheSongToThePlaylistTickedUnderAFilter() throws Exception {
        Activity home = Steps.playlistsTab();
        Album rock = Steps.playlist("Rock");
        Album jazz = Steps.playlist("Jazz");
        Steps.tab(home, R.id.tabTrack);
        RecyclerView songs = home.findViewById(R.id.songFragment).findViewById(R.id.rvTrack);
        // The row is found by title, so the test does not depend on where Night Train sorts.
        songs.getChildAt(Steps.rows(songs).indexOf("Night Train")).findViewById(R.id.ivAccessory).performClick();
        Steps.menu(R.id.item_add_to_playlist);
        Activity add = Host.follow(home);

        // Only Rock contains "ro", so row 0 under this filter is Rock, never Jazz.
        Steps.filter(add, "ro");
        ((RecyclerView) add.findViewById(R.id.rvPlaylist)).getChildAt(0).performClick();
        // Cleared before committing, so the tick made under the filter has to survive the
        // unfiltered list.
        Steps.filter(add, "");
        Steps.action(add, 0);

        assertEquals(Collections.singletonList("Night Train"), Steps.members(rock));
        assertEquals(Collections.emptyList(), Steps.members(jazz));
    }

    @Test
    public void songEditingAddsVideosTooToAPlaylistCreatedThereAndSelectedAllUnderAFilter() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        MediaLibrary.writeDefaultTracks(media);
        // A 64-byte video beside the three default tracks, so select all picks four items.
        Files.write(new File(media, "Clip.mp4").toPath(), new byte[64]);
        Activity home = Host.startHome(media);
        Album rock = Steps.playlist("Rock");
        Steps.tab(home, R.id.tabTrack);
        View songsTab = (View) home.findViewById(R.id.songFragment).getParent();
        ((ViewGroup) songsTab.findViewById(R.id.toolbarRightAction)).getChildAt(0).performClick();
        Activity edit = Host.follow(home);
        ((ViewGroup) edit.findViewById(R.id.firstActionView)).getChildAt(0).performClick(); // select all
        Steps.action(edit, 1);
        Activity add = Host.follow(edit);

        ((ViewGroup) add.findViewById(R.id.secondActionView)).getChildAt(0).performClick();
        // The playlist made on this screen is listed first, ahead of Rock.
        Steps.name("Mix");
        RecyclerView list = add.findViewById(R.id.rvPlaylist);
        assertEquals(Arrays.asList("Mix", "Rock"), Steps.rows(list));
        // Only Mix contains "mi", so select all under this filter must tick Mix alone.
        Steps.filter(add, "mi");
        ((ViewGroup) add.findViewById(R.id.firstActionView)).getChildAt(0).performClick(); // select all
        Steps.action(add, 0);

        // Rock stays empty, proving that select all covered only the filtered rows.
        assertEquals(Collections.emptyList(), Steps.members(rock));
        // Index 0 is Mix, matching the order of the rows asserted above.
        Album mix = PlaylistQueries.getPlaylists(Host.app(), false).get(0);
        List<Song> members = PlaylistMemberQueries.getPlaylistSongs(Host.app(), mix.id);
        // The three default tracks plus the clip.
        assertEquals(4, members.size());
        Song clip = members.get(Steps.titles(members).indexOf("Clip"));
        assertEquals(0, clip.kind); // a video, through its "lmvideo:" audio row
        assertTrue(clip.getFilePath().endsWith("/Clip.mp4"));
    }

    @Test
    public void aVideoGoesInAsItselfBesideOneWhosePathDiffersOnlyInCase() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        Files.write(new File(media, "Clip.mp4").toPath(), new byte[64]);
        // Same name in a different case; both files are kept side by side.
        Files.write(new File(media, "clip.mp4").toPath(), new byte[64]);
        Host.startHome(media);
        Steps.playlist("Rock", "Clip");
        Album jazz = Steps.playlist("Jazz", "clip");
        // Jazz holds only "clip", not the "Clip" already placed in Rock.
        assertEquals(Collections.singletonList("clip"), Steps.members(jazz));
    }
}
