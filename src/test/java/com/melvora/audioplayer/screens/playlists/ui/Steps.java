/*
 * Gathers the user actions and store queries that the playlist tests share, as static helpers.
 * Data helpers work on Host.app() through SongLoader, PlaylistQueries and PlaylistMemberQueries,
 * and they return titles or names as plain strings for assertions. UI helpers click views or send
 * popup items, then idle the main looper. They idle 300 ms after dialog buttons, so queued work
 * has landed before the caller asserts. Lists are read only from attached row views.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.library.PlaylistMemberQueries;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** What a user does on the playlist screens, for their tests. */
final class Steps {

    /** Starts the app on the three default songs and opens the Playlists tab. */
    static Activity playlistsTab() throws Exception {
        Activity home = Host.startHome(null);
        // Empties the started-activity queue, so later reads of it see only what a test itself
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the answered permission request
        }
        tab(home, R.id.tabPlaylist);
        return home;
    }

    static void tab(Activity home, int id) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(id);
        // Idling lets the selected tab's content attach before callers look up its views.
        Host.idle();
    }

    /** The store's songs of these titles, in this order. */
    static ArrayList<Song> songs(String... titles) {
        ArrayList<Song> songs = new ArrayList<>();
        // The outer loop over titles keeps the caller's order. Every store song with a matching
        // title is added, so a title shared by two songs adds both, and an unknown title adds
        // nothing.
        for (String title : titles) {
            for (Song song : SongLoader.loadSongs(Host.app())) {
                if (song.title.equals(title)) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }

    /** A playlist of these songs (screens refresh 200 ms later). */
    static Album playlist(String name, String... titles) {
        // Creates the playlist, adds the songs by the returned id, then reloads it by id. The
        // Album returned therefore carries store fields such as the id that dated and members use.
        long id = PlaylistQueries.createPlaylist(Host.app(), new Album(name));
        PlaylistMemberQueries.addSongsToPlaylist(Host.app(), songs(titles), id);
        return PlaylistQueries.getPlaylistById(Host.app(), false, id);
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    static List<String> members(Album playlist) {
        return titles(PlaylistMemberQueries.getPlaylistSongs(Host.app(), playlist.id));
    }

    static List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        for (Album album : PlaylistQueries.getPlaylists(Host.app(), false)) {
            names.add(album.name);
        }
        return names;
    }

    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only attached children count, so rows scrolled away are absent. Children without a
        // tvTitle view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    /** A finger's tap on a row of a list that reads touches (RecyclerClickListener). */
    static void tap(RecyclerView list, int row) {
        // Goes through Host.tap rather than performClick, so listeners that read touch events
        // receive one.
        View child = list.getChildAt(row);
        Host.tap(list, child);
    }

    /** Taps the (first) toolbar's right-hand action at index. */
    static void action(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.toolbarRightAction)).getChildAt(index).performClick();
        Host.idle();
    }

    static void menu(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Hands the item straight to the latest popup's click listener, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.idle();
    }

    /** Types a name into the playlist name dialog and taps OK. */
    static Dialog name(String name) {
        // Idling first makes the dialog opened by the previous click exist before the latest one
        // is fetched.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPlaylistName)).setText(name);
        dialog.findViewById(R.id.tvOK).performClick();
        // The 300 ms covers the refresh delay that follows a saved playlist.
        Host.idleFor(300);
        return dialog;
    }

    /** Taps Yes in the delete dialog. */
    static void confirm() {
        Host.idle();
        // The delete dialog must already be showing; the idle above lets it open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        Host.idleFor(300);
    }

    /** Types into the filter field and lets the filter threads and the list finish. */
    static void filter(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        // Filtering runs on loopers other than the main one. Each of them is idled first, so
        // results exist before the main idle delivers them to the list. In the reverse order the
        // list would find nothing to show yet.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        Host.idle();
    }

    static String playing() {
        // Title of the PlaybackController singleton's current item.
        return PlaybackController.getInstance().getCurrentItem().getTitle();
    }
}
