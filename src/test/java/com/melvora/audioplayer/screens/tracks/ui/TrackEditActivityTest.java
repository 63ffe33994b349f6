/*
 * Tests the multi-select edit screen, opened from the first right toolbar icon of the Songs tab
 * with the three default tracks. openEdit stores the Songs tab, the edit activity, its decor view
 * and its track list for the tests. The tests cover selecting under a filter and deleting after
 * confirmation, select-all followed by add-to-playlist, and the sort orders.
 */
package com.melvora.audioplayer.screens.tracks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.screens.playlists.ui.AddToPlaylistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class TrackEditActivityTest {
    private SongsTab songs;
    private Activity edit;
    private View screen;
    private RecyclerView list;

    private void openEdit() throws Exception {
        songs = SongsTab.open(null);
        SongsTab.tapAction(songs.tab, R.id.toolbarRightAction, 0);
        // The activity started last from home must be the edit screen.
        edit = Host.follow(songs.home);
        assertTrue(edit instanceof TrackEditActivity);
        screen = edit.getWindow().getDecorView();
        list = edit.findViewById(R.id.rvTrack);
    }

    /** Types the filter text and taps the row showing Night Train. */
    private void tapTrainUnder(String filter) {
        ((EditText) edit.findViewById(R.id.editText)).setText(filter);
        // The row is looked up among the rows laid out under the new filter, so the same song can
        // sit at a different position under each filter.
        SongsTab.row(list, "Night Train").performClick();
    }

    @Test
    public void tapUnderAFilterSelectsTheShownSongAndDeleteRemovesItAfterConfirm() throws Exception {
        openEdit();
        View delete = SongsTab.action(screen, R.id.toolbarRightAction, 0);
        // Tapping under "night" selects the song, and tapping it again under the empty filter
        // deselects it, so the selection follows the song rather than the row position.
        tapTrainUnder("night");
        tapTrainUnder("");
        assertFalse(delete.isEnabled());
        tapTrainUnder("night");
        assertTrue(delete.isEnabled());

        delete.performClick();
        Host.idle();
        // The delete is confirmed through tvYes in the dialog tagged deleteDialog.
        SongsTab.tapDialog(edit, "deleteDialog", R.id.tvYes);

        assertFalse(new File(MediaLibrary.musicDir(), "Night Train.mp3").exists());
        // The media store drops from three rows to two.
        assertEquals(2, Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
        assertEquals("1 song was deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // Back on the Songs tab, the deleted song is gone and the rest stay in name order.
        assertEquals(Arrays.asList("Evening Tide", "Morning Light"), songs.titles());
    }

    @Test
    public void selectAllThenAddOpensThePlaylistPickerWithEverySong() throws Exception {
        openEdit();
        View add = SongsTab.action(screen, R.id.toolbarRightAction, 1);
        SongsTab.layOut(add);
        Rect shown = new Rect();
        // A visible rect as wide as the icon shows that the add icon is fully on screen, not
        // clipped.
        assertTrue(add.getGlobalVisibleRect(shown) && shown.width() == add.getWidth());

        // The first icon of firstActionView selects all, so the picker receives all 3 tracks.
        SongsTab.tapAction(screen, R.id.firstActionView, 0);
        add.performClick();

        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(AddToPlaylistActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getParcelableArrayListExtra("TRACK_LIST").size());
    }

    @Test
    public void sortOrdersTheEditListAscending() throws Exception {
        openEdit();

        SongsTab.tapAction(screen, R.id.toolbarLeftAction, 1);
        SongsTab.choose(R.id.item_duration);
        // The duration sort is ascending: Morning Light is the shortest and Night Train the
        // longest.
        assertEquals(Arrays.asList("Morning Light", "Evening Tide", "Night Train"), SongsTab.titles(list));
        SongsTab.tapAction(screen, R.id.toolbarLeftAction, 1);
        SongsTab.choose(R.id.item_name);
        assertEquals(Arrays.asList("Evening Tide", "Morning Light", "Night Train"), SongsTab.titles(list));
    }
}
