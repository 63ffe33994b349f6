/*
 * Exercises ArtistDetailEditActivity, the screen where songs are ticked, sorted and deleted. It is
 * opened either from an artist's detail screen, through ArtistDetailActivityTest's helpers, or
 * directly with an intent. toolbarAction finds toolbar buttons by container and child index.
 * confirmDialog taps the first right-side action and returns the deleteDialog fragment it shows.
 * The delete test checks the files under MediaLibrary.musicDir and the detail screen that launched
 * the editor.
 */
package com.melvora.audioplayer.screens.artists.ui;

import static com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivityTest.openDetail;
import static com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivityTest.songs;
import static com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivityTest.subtitle;
import static com.melvora.audioplayer.screens.artists.ui.ArtistsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.library.SongLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistDetailEditActivityTest {

    /**
     * Actions are addressed by their container layout inside smlToolbarView and their child
     * position; child 0 of toolbarRightAction is Delete on this screen.
     */
    private static View toolbarAction(Activity edit, int layout, int index) {
        return ((ViewGroup) edit.findViewById(R.id.smlToolbarView).findViewById(layout)).getChildAt(index);
    }

    private static DialogFragment confirmDialog(Activity edit) {
        toolbarAction(edit, R.id.toolbarRightAction, 0).performClick();
        Host.idle();
        return (DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("deleteDialog");
    }

    /**
     * Setting the text runs the list filter; the idle lets the filtered rows be bound before they
     * are read.
     */
    private static void filter(Activity edit, String text) {
        ((EditText) edit.findViewById(R.id.editText)).setText(text);
        Host.idle();
    }

    @Test
    public void deletesTheSongsSelectedUnderAFilterOnlyAfterYes() throws Exception {
        Activity detail = openDetail(Host.startHome(null), 0);
        // On the detail screen, the first right action opens the editor, which Host.follow
        // returns.
        toolbarAction(detail, R.id.toolbarRightAction, 0).performClick();
        Activity edit = Host.follow(detail);
        RecyclerView list = edit.findViewById(R.id.rvTrack);
        // Delete starts disabled while nothing is selected.
        assertFalse(toolbarAction(edit, R.id.toolbarRightAction, 0).isEnabled());

        // "tide" leaves one row, Evening Tide. Ticking it and then clearing the filter checks that
        // the selection survives the filter change and enables Delete.
        filter(edit, "tide");
        assertEquals(1, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(0).performClick();
        filter(edit, "");
        assertTrue(toolbarAction(edit, R.id.toolbarRightAction, 0).isEnabled());
        // No must leave the file on disk.
        confirmDialog(edit).getDialog().findViewById(R.id.tvNo).performClick();
        Host.idle();
        assertTrue(new File(MediaLibrary.musicDir(), "Evening Tide.mp3").exists());

        // Yes removes only the selected file. It shows a toast with the count, finishes the
        // editor, and refreshes the detail screen behind it to its one remaining song.
        confirmDialog(edit).getDialog().findViewById(R.id.tvYes).performClick();
        Host.idleFor(300);
        assertFalse(new File(MediaLibrary.musicDir(), "Evening Tide.mp3").exists());
        assertTrue(new File(MediaLibrary.musicDir(), "Morning Light.mp3").exists());
        assertEquals("1 song was deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals("1 song", subtitle(detail));
        assertEquals("Morning Light", text(songs(detail), 0, R.id.tvTitle));
    }

    @Test
    public void selectAllTicksEverySongAndSortOrdersThem() throws Exception {
        Activity home = Host.startHome(null);
        // The intent passes the whole library under "kTrackArr" and a title under "kTrackTitle",
        // with no artist involved.
        Activity edit = Host.open(new Intent(home, ArtistDetailEditActivity.class)
                .putParcelableArrayListExtra("kTrackArr", SongLoader.loadSongs(home))
                .putExtra("kTrackTitle", "All"));
        RecyclerView list = edit.findViewById(R.id.rvTrack);

        ((ViewGroup) edit.findViewById(R.id.firstActionView)).getChildAt(0).performClick();
        Host.idle();
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.chbSelect)).isChecked());
        }

        // Child 1 of the left actions opens the sort popup; choosing duration orders the three
        // songs by their lengths in the library.
        toolbarAction(edit, R.id.toolbarLeftAction, 1).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.item_duration));
        Host.idle();
        assertEquals("Night Train", text(list, 0, R.id.tvTitle));
        assertEquals("Evening Tide", text(list, 1, R.id.tvTitle));
        assertEquals("Morning Light", text(list, 2, R.id.tvTitle));
    }
}
