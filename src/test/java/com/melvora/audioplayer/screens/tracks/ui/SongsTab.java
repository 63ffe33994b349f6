/*
 * Test fixture for the Songs tab. open and show bring home to the tab and wrap the activity and
 * the tab's view. The instance methods read the tab's track list, while the static helpers work on
 * any RecyclerView, action row, popup menu or dialog, which is why the edit-screen tests reuse
 * them. Rows are found by title among the children currently laid out, after layOut measures the
 * window at screen size. withVideo and writeClip build a media folder whose extra MP4 is put
 * together by box from nested size-and-type boxes.
 */
package com.melvora.audioplayer.screens.tracks.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melvora.audioplayer.R;

import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.MediaLibrary;

/** The Songs tab reached from the app's start, and the user's taps on it and what it opens. */
public class SongsTab {
    public final Activity home;
    public final View tab;

    private SongsTab(Activity home) {
        this.home = home;
        // The parent of the songFragment container is used, so lookups also reach the toolbar and
        // filter bar around the list.
        this.tab = (View) home.findViewById(R.id.songFragment).getParent();
    }

    /** Starts the app on the media folder (null: the three default tracks), opens the Songs tab. */
    public static SongsTab open(File media) throws IOException {
        return show(Host.startHome(media));
    }

    public static SongsTab show(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tabTrack);
        Host.idle();
        return new SongsTab(home);
    }

    /** A folder with the three default tracks and "clip.mp4", a video without tags. */
    public static File withVideo() throws IOException {
        File dir = Files.createTempDirectory("media").toFile();
        MediaLibrary.writeDefaultTracks(dir);
        // The clip is written next to the default tracks, so the folder holds four media files.
        writeClip(new File(dir, "clip.mp4"));
        return dir;
    }

    /** An MP4 without tags or sound: file type, a 3 s movie header, a track of one chunk, data. */
    public static void writeClip(File file) throws IOException {
        // ByteBuffer.allocate zero-fills, so the 100-byte header is the written values followed by
        // zeros. The values 1000 and 3000 give the 3 s length at 1000 units per second.
        byte[] header = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000)
                .putInt(3000).putInt(0x10000).putShort((short) 0x100).array();
        byte[] chunks = ByteBuffer.allocate(12).putInt(0).putInt(1).putInt(0).array();
        // The outer box has no type, so the file is just ftyp, moov and mdat in that order. Each
        // box's size counts its own 8-byte header, so mdat takes 8 + 64 = 72 bytes.
        Files.write(file.toPath(), box("", box("ftyp", "isom\0\0\2\0isommp41".getBytes()),
                box("moov", box("mvhd", header), box("trak", box("mdia", box("minf", box("stbl",
                        box("stco", chunks)))))), box("mdat", new byte[64])));
    }

    /** An MP4 box holding the parts; no type gives the parts alone. */
    private static byte[] box(String type, byte[]... parts) {
        // For example, box("stco", chunks) gives 8 + 12 = 20 bytes, and 20 is written big-endian
        // in the first four bytes.
        int size = type.isEmpty() ? 0 : 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteBuffer box = ByteBuffer.allocate(size);
        if (!type.isEmpty()) {
            // The 8 counted above assumes a four-character single-byte type; a longer type
            // overflows the buffer.
            box.putInt(size).put(type.getBytes());
        }
        for (byte[] part : parts) {
            box.put(part);
        }
        return box.array();
    }

    public RecyclerView list() {
        return tab.findViewById(R.id.rvTrack);
    }

    /** Lays out the view's window at the screen's size. */
    public static void layOut(View view) {
        View root = view.getRootView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the root to the screen size, so the list has laid-out children to
        // read.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** The titles of the rows on screen, top down. */
    public static List<String> titles(RecyclerView list) {
        layOut(list);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.tvTitle));
        }
        return titles;
    }

    public List<String> titles() {
        return titles(list());
    }

    public static View row(RecyclerView list, String title) {
        // indexOf gives -1 for an absent title, and getChildAt(-1) returns null. With duplicate
        // titles the first row wins.
        return list.getChildAt(titles(list).indexOf(title));
    }

    public View row(String title) {
        return row(list(), title);
    }

    public static String text(View in, int id) {
        TextView view = in.findViewById(id);
        // Gives null when the view has no TextView with that id.
        return view == null ? null : view.getText().toString();
    }

    /** The index-th icon of an action row (toolbar or filter bar). */
    public static View action(View in, int rowId, int index) {
        return ((ViewGroup) in.findViewById(rowId)).getChildAt(index);
    }

    public static void tapAction(View in, int rowId, int index) {
        action(in, rowId, index).performClick();
        Host.idle();
    }

    /** Picks an item of the popup menu shown last. */
    public static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the found item instead of clicking a shown
        // menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Host.idle();
    }

    /** Opens the more-menu of the song's row and picks the item. */
    public void menu(String title, int itemId) {
        row(title).findViewById(R.id.ivAccessory).performClick();
        choose(itemId);
    }

    /** The content of the dialog fragment shown under the tag. */
    public static View dialog(Activity activity, String tag) {
        // The decor view holds the dialog's whole content, so its buttons can be found by id.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Taps a button of the dialog fragment shown under the tag. */
    public static void tapDialog(Activity activity, String tag, int buttonId) {
        dialog(activity, tag).findViewById(buttonId).performClick();
        // After the click, 500 ms of looper time passes instead of only the pending work running.
        Host.idleFor(500);
    }
}
