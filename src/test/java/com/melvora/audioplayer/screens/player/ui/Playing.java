/*
 * User steps shared by the player tests. start opens the app on the default tracks and taps a song
 * row on the Songs tab, which lands on the now-playing screen, and it returns both screens in one
 * object. Playback state is read from PlaybackController.getInstance(), so title, upcoming and run
 * all see the same controller the screens drive. text finds a TextView's string under a view or a
 * whole screen.
 */
package com.melvora.audioplayer.screens.player.ui;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/**
 * The player tests' first steps as a user takes them: the app's start, the Songs tab, a tap on a
 * song, which opens the now-playing screen. The Songs tab lists the default tracks as Evening Tide
 * (6 s, Ada Lane), Morning Light (3 s), Night Train (9 s).
 */
public final class Playing {
    public final Activity home;
    public final Activity nowPlaying;
    /**
     * The process-wide controller instance, shared by every screen and test helper.
     */
    public final PlaybackController controller = PlaybackController.getInstance();

    private Playing(Activity home, Activity nowPlaying) {
        this.home = home;
        this.nowPlaying = nowPlaying;
    }

    public static Playing start(int row) throws IOException {
        // A null folder gives the default tracks listed in the class comment.
        return tap(Host.startHome(null), row);
    }

    public static Playing tap(Activity home, int row) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tabTrack);
        // Selecting the tab only queues its fragment; the idle lets the list lay out before a row
        // is clicked.
        Host.idle();
        RecyclerView songs = home.findViewById(R.id.songFragment).findViewById(R.id.rvTrack);
        songs.getChildAt(row).performClick();
        Host.idle();
        // The click starts the now-playing screen, which follow picks up as the second screen.
        return new Playing(home, Host.follow(home));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        // Searches the whole decor view, so views outside the content area are found as well.
        return text(screen.getWindow().getDecorView(), id);
    }

    public String title() {
        return controller.getCurrentItem().getTitle();
    }

    public List<String> upcoming() {
        List<String> titles = new ArrayList<>();
        // The controller's queue, which the queue screen shows as the upcoming songs.
        for (PlaybackItem item : controller.getQueue()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Lets playback run for ms; returns the songs in the order they played, the current one first. */
    public List<String> run(long ms) {
        List<String> played = new ArrayList<>();
        played.add(title());
        // Checks every 250 ms, so ms is rounded up to a multiple of 250; for example, 600 gives
        // checks at 250, 500 and 750 ms.
        for (long t = 0; t < ms; t += 250) {
            Host.idleFor(250);
            // A title is added only when it differs from the last one added, so a song that
            // repeats back to back is recorded once.
            if (!title().equals(played.get(played.size() - 1))) {
                played.add(title());
            }
        }
        return played;
    }
}
