/*
 * Builds the overflow popup for a single track, anchored to a button, and sends each chosen item
 * to a TrackActions call for that song. The constructor themes the popup, turns on item icons by
 * reflection and inflates the menu. hideItem can then drop entries before show or showWithRemove
 * installs a click listener and displays it. The two show methods differ only in the remove item:
 * show calls confirmDeleteFromDevice, while showWithRemove calls confirmDeleteTracks with an
 * album. create keeps the newest instance in a static field.
 */
package com.melvora.audioplayer.element.popup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.actions.TrackActions;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TrackPopupMenu {
    private static TrackPopupMenu instance;

    private Context context;
    private PopupMenu menu;

    public TrackPopupMenu(Context context, View btnMore) {
        this.context = context;
        // The theme wrapper is what applies PopupMenuStyle to the popup's views.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        // Gravity.END aligns the popup with the end edge of the anchor button.
        menu = new PopupMenu(wrapper, btnMore, Gravity.END);
        forceShowIcons(menu);
        menu.inflate(R.menu.popup_menu);
    }

    public static TrackPopupMenu create(Context context, View btnMore) {
        // Each call replaces the stored instance with a fresh menu for the new anchor.
        instance = new TrackPopupMenu(context, btnMore);
        return instance;
    }

    // PopupMenu hides item icons by default; enable them through the internal popup helper
    private void forceShowIcons(PopupMenu popupMenu) {
        try {
            // Only fields declared on the popup's runtime class are searched; if none is named
            // mPopup the loop ends and nothing changes.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    // getMethod finds only public methods, so the helper must expose
                    // setForceShowIcon publicly for the call to work.
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public TrackPopupMenu hideItem(int id) {
        // The id must belong to the inflated menu, because findItem's result is used without a
        // check.
        menu.getMenu().findItem(id).setVisible(false);
        // Returning this lets several items be hidden in a chain before showing.
        return this;
    }

    public void show(final Song song) {
        // Setting the listener replaces any earlier one, so clicks act on the song from the latest
        // show call.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_add_to_playlist: {
                        // The playlist and removal actions take lists, so the single song is
                        // wrapped in a one-element list.
                        ArrayList<Song> arr = new ArrayList<>();
                        arr.add(song);
                        TrackActions.addToPlaylist(context, arr);
                        return true;
                    }
                    case R.id.item_edit_info: {
                        TrackActions.showEditDialog(context, song);
                        return true;
                    }
                    case R.id.item_remove: {
                        ArrayList<Song> arr = new ArrayList<>();
                        arr.add(song);
                        TrackActions.confirmDeleteFromDevice(context, arr);
                        return true;
                    }
                    case R.id.item_set_ringtone: {
                        TrackActions.setAsRingtone(context, song);
                        return true;
                    }
                    case R.id.item_share: {
                        // Sharing is given the application context rather than the menu's context.
                        TrackActions.shareTrack(context.getApplicationContext(), song);
                        return true;
                    }
                    case R.id.item_goto_artist: {
                        TrackActions.openArtistDetail(context, song);
                        return true;
                    }
                    default:
                        // Returning false leaves unknown items unhandled; the cases above return
                        // true to mark the click consumed.
                        return false;
                }
            }
        });

        menu.show();
    }

    public void showWithRemove(final Song song, final Album album) {
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_add_to_playlist: {
                        ArrayList<Song> arr = new ArrayList<>();
                        arr.add(song);
                        TrackActions.addToPlaylist(context, arr);
                        return true;
                    }
                    case R.id.item_edit_info: {
                        TrackActions.showEditDialog(context, song);
                        return true;
                    }
                    case R.id.item_remove: {
                        ArrayList<Song> arr = new ArrayList<>();
                        arr.add(song);
                        // The album is passed along so the removal is made with respect to that
                        // album, unlike the device delete used by show.
                        TrackActions.confirmDeleteTracks(context, arr, album);
                        return true;
                    }
                    case R.id.item_set_ringtone: {
                        TrackActions.setAsRingtone(context, song);
                        return true;
                    }
                    case R.id.item_share: {
                        TrackActions.shareTrack(context.getApplicationContext(), song);
                        return true;
                    }
                    case R.id.item_goto_artist: {
                        TrackActions.openArtistDetail(context, song);
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });

        menu.show();
    }
}
