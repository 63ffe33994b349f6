/*
 * Tests the Songs tab of home against the media store that Host.startHome fills. The tests cover
 * listing, filtering, the empty state, the toolbar layout, the sort choice kept in Preferences,
 * play-all and shuffle, tapping a row, and the rescan dialog. Most tests open a fresh tab on the
 * three default tracks. Playback is checked through the PlaybackController instance and through
 * the NowPlaying screen, which assertNowPlaying expects home to have started last.
 */
package com.melvora.audioplayer.screens.tracks.ui;

import static com.melvora.audioplayer.screens.tracks.ui.SongsTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.screens.home.ui.MainActivity;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.util.Preferences;
import com.melvora.audioplayer.util.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class TrackFragmentTest {
    private final PlaybackController player = PlaybackController.getInstance();

    @Test
    public void listShowsEverySongAndVideoOfTheStoreByName() throws Exception {
        SongsTab songs = SongsTab.open(SongsTab.withVideo());

        // The untagged video is listed under the title clip, after the three songs.
        assertEquals(Arrays.asList("Evening Tide", "Morning Light", "Night Train", "clip"), songs.titles());
        View train = songs.row("Night Train");
        assertEquals("Ben Ortiz", text(train, R.id.tvSubTitle));
        // Durations are shown as minutes and seconds, so a 9 s track reads 00:09.
        assertEquals("00:09", text(train, R.id.tvDuration));
        // The watermark is shown only on video rows.
        assertEquals(View.GONE, train.findViewById(R.id.ivWatermark).getVisibility());
        assertEquals(View.VISIBLE, songs.row("clip").findViewById(R.id.ivWatermark).getVisibility());
    }

    @Test
    public void emptyStoreShowsTheEmptyRowAndDisablesEdit() throws Exception {
        SongsTab songs = SongsTab.open(Files.createTempDirectory("none").toFile());

        // An empty store yields a single row holding tvNoTrack, and the edit icon is disabled.
        assertEquals(1, songs.list().getChildCount());
        assertTrue(songs.list().getChildAt(0).findViewById(R.id.tvNoTrack).isShown());
        assertFalse(SongsTab.action(songs.tab, R.id.toolbarRightAction, 0).isEnabled());
    }

    @Test
    public void toolbarTitleBlockLeavesRoomForTheIconsOnBothSides() throws Exception {
        SongsTab songs = SongsTab.open(null);
        View left = SongsTab.action(songs.tab, R.id.toolbarLeftAction, 0);
        View right = SongsTab.action(songs.tab, R.id.toolbarRightAction, 0);
        int margins = 2 * songs.home.getResources().getDimensionPixelOffset(R.dimen.space_72dp);

        assertTrue(left.getWidth() > 0);
        // The content's width is the screen minus both margins and both icon widths. For example,
        // a 480 px screen with 144 px of margins and two 48 px icons leaves 240 px.
        assertEquals(ScreenUtils.getScreenWidth(songs.home) - margins - left.getWidth() - right.getWidth(),
                songs.tab.findViewById(R.id.toolbarContent).getWidth());
    }

    @Test
    public void typedTextFiltersTitlesIgnoringCase() throws Exception {
        SongsTab songs = SongsTab.open(null);
        EditText filter = songs.tab.findViewById(R.id.editText);

        // Upper-case text matches the mixed-case title.
        filter.setText("LIGHT");
        assertEquals(Arrays.asList("Morning Light"), songs.titles());
        filter.setText("");
        assertEquals(3, songs.titles().size());
    }

    @Test
    public void sortChoiceOrdersTheListAndIsKeptForTheNextVisit() throws Exception {
        SongsTab songs = SongsTab.open(null);
        String[] byDate = {"Evening Tide", "Night Train", "Morning Light"};
        for (int i = 0; i < byDate.length; i++) {
            ContentValues values = new ContentValues();
            // The songs get dates added of 0, 1 and 2 in byDate order, so Evening Tide is the
            // oldest and Morning Light the newest.
            values.put(MediaStore.MediaColumns.DATE_ADDED, i);
            Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.TITLE + "=?", new String[]{byDate[i]});
        }

        SongsTab.tapAction(songs.tab, R.id.firstActionView, 0);
        SongsTab.choose(R.id.item_duration);
        // The duration order here matches the edit screen's, which is ascending.
        assertEquals(Arrays.asList("Night Train", "Evening Tide", "Morning Light"), songs.titles());
        SongsTab.tapAction(songs.tab, R.id.firstActionView, 0);
        SongsTab.choose(R.id.item_date);
        // The date choice is saved under SORT.
        assertEquals(ItemLoader.SORT_BY_DATE, Preferences.getInt("SORT", -1));

        Activity next = Host.open(new Intent(Host.app(), MainActivity.class));
        // The new MainActivity reads the saved sort and lists the songs newest first: Morning
        // Light (2), Night Train (1), Evening Tide (0).
        assertEquals(Arrays.asList("Morning Light", "Night Train", "Evening Tide"), SongsTab.show(next).titles());
    }

    @Test
    public void playAllAndShuffleQueueTheListAndOpenNowPlaying() throws Exception {
        SongsTab songs = SongsTab.open(null);

        // The second icon plays all: Evening Tide plays first, the other two are queued starting
        // with Morning Light, and shuffle stays off at 0.
        SongsTab.tapAction(songs.tab, R.id.secondActionView, 1);
        assertEquals("Morning Light", player.getQueue().get(0).getTitle());
        assertEquals(0, player.getShuffleMode());
        assertNowPlaying(songs.home, "Evening Tide");

        // The first icon plays shuffled: the shuffle mode becomes 1, while Evening Tide is still
        // the current song.
        SongsTab.tapAction(songs.tab, R.id.secondActionView, 0);
        assertEquals(1, player.getShuffleMode());
        assertNowPlaying(songs.home, "Evening Tide");
    }

    @Test
    public void tapOnARowPlaysFromThatSong() throws Exception {
        SongsTab songs = SongsTab.open(null);

        songs.row("Morning Light").performClick();
        assertNowPlaying(songs.home, "Morning Light");
    }

    @Test
    public void rescanReloadsTheListFromTheStore() throws Exception {
        SongsTab songs = SongsTab.open(null);
        File clip = new File(MediaLibrary.musicDir(), "clip.mp4");
        SongsTab.writeClip(clip);
        // The clip is added to the store after the list has loaded, so only a rescan can show it.
        MediaLibrary.addFile(clip);

        SongsTab.tapAction(songs.tab, R.id.toolbarLeftAction, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The list still shows 3 titles at 5000 ms and shows 4 at 6500 ms, once the dialog has
        // closed, so the reload lands between those two times.
        Host.idleFor(5000);
        assertEquals(3, songs.titles().size());
        Host.idleFor(1500);
        assertEquals(Arrays.asList("Evening Tide", "Morning Light", "Night Train", "clip"), songs.titles());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A track change during the scan, then the screen recreated during a second scan. */
    @Test
    public void rescanDialogClosesWhenATrackChangeArrivesAndWhenTheScreenGoes() throws Exception {
        SongsTab songs = SongsTab.open(null);
        SongsTab.tapAction(songs.tab, R.id.toolbarLeftAction, 0);
        Dialog scanning = ShadowDialog.getLatestDialog();
        Host.idleFor(1000);
        // A track-removed broadcast arrives 1 s into the scan, and by 6 s the dialog has closed.
        ReceiverUtils.TrackNotifier.sendTrackRemoved(songs.home, 1);
        Host.idleFor(5000);
        assertFalse(scanning.isShowing());

        SongsTab.tapAction(songs.tab, R.id.toolbarLeftAction, 0);
        scanning = ShadowDialog.getLatestDialog();
        // Recreating the activity during a second scan closes that scan's dialog right away.
        songs.home.recreate();
        Host.idle();
        assertFalse(scanning.isShowing());
        // Idles past the length of the scan, so its delayed work runs against the recreated
        // screen.
        Host.idleFor(6000);
    }

    /** The song plays with the other two queued and the screen opened last is NowPlaying, showing it. */
    private void assertNowPlaying(Activity home, String title) {
        assertEquals(title, player.getCurrentItem().getTitle());
        // With three tracks, the two queued items are the ones that are not playing.
        assertEquals(2, player.getQueue().size());
        Activity screen = Host.follow(home);
        assertTrue(screen instanceof NowPlayingActivity);
        assertEquals(title, text(screen.getWindow().getDecorView(), R.id.tvTitle));
    }
}
