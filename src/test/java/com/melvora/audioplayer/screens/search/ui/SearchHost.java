/*
 * Drives the Search tab of a running home activity the way a user would. search() switches the
 * bottom navigation to Search, finds the SearchFragment's view, selects a tab, types and submits
 * the query, and returns the section list of the pager's current page. row, section, titles, tap,
 * press and dragToEnd then work on that list and on the nested section lists, each scrolling a
 * position into view before reading it. await polls a condition while calling Host.idle, and
 * dialog searches the fragment trees for the recommendation dialog. Nearly every step ends with
 * Host.idle, so the next lookup sees its effects.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvora.audioplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;

/**
 * Test helper: the Search tab and its lists as a user works them.
 */
final class SearchHost {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SearchHost() {
    }

    /**
     * Opens the Search tab of home, picks the tab at position, searches for the query there and
     * returns the section list of the page that tab shows.
     */
    static RecyclerView search(Activity home, int tab, String query) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tabSearch);
        Host.idle();
        // If no attached fragment is a SearchFragment, search stays null and the tab lookup below
        // throws NullPointerException. If there are several, the last one in the manager's list
        // wins.
        View search = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                search = fragment.getView();
            }
        }
        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        Host.idle();
        type(search, query);
        ((EditText) search.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();
        ViewPager pager = search.findViewById(R.id.viewPager);
        // The page is read from the adapter at the pager's current item, which is the tab selected
        // above.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.rvPlaylistDetail);
    }

    /** Types text into the filter box under root, replacing what it held. */
    static void type(View root, String text) {
        ((EditText) root.findViewById(R.id.smlFilterView).findViewById(R.id.editText)).setText(text);
        Host.idle();
    }

    /** The titles the list's rows show, in order; rows without one (no results) are left out. */
    static List<String> titles(RecyclerView list) {
        // Idles first, so the item count includes results that queued work has applied.
        Host.idle();
        List<String> titles = new ArrayList<>();
        // Walks adapter positions rather than on-screen children, and row() scrolls each one into
        // view, so rows that start off screen are still read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.tvTitle);
            // A row without tvTitle, such as the no-results row, has no title and is skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row (or section) at position of a list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle();
        // findViewByPosition returns null when the position has no laid-out view, for example when
        // it is past the adapter's count.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row list inside the section at position. */
    static RecyclerView section(RecyclerView sections, int position) {
        return row(sections, position).findViewById(R.id.rvSection);
    }

    /** A finger's drag over the list from its top to its end. */
    static void dragToEnd(RecyclerView list) {
        // Starts from the top, so the drag always covers the whole list.
        list.scrollToPosition(0);
        Host.idle();
        // 10000 px is more than the list needs, and RecyclerView stops scrolling at its end, so
        // the list finishes at its last item.
        list.scrollBy(0, 10000);
        Host.idle();
    }

    /** A finger's tap on the row at position. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        Host.tap(list, row);
    }

    /** A finger's press on the row at position, held past the tap timeout, and its release. */
    static void press(RecyclerView list, int position) {
        View row = row(list, position);
        // getX and getY are relative to the list, which is the row's parent, so this is the row's
        // centre in the list's coordinates. For example, a row at y 200 with height 100 gives y
        // 250.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        // Both events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 150 ms passes the tap timeout but stays under the framework's long-press
        // timeout, so the row sees a press and not a long press.
        Host.idleFor(150);
        // The event time is read after the wait, so the up event follows the down event by the
        // time waited.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /** The AppRecommendationDialog shown in the activity or in one of its fragments, or null. */
    static AppRecommendationDialog dialog(FragmentManager manager) {
        // Searches depth-first: a fragment is checked, then its child fragments, before the next
        // sibling, and the first match is returned.
        for (Fragment fragment : manager.getFragments()) {
            AppRecommendationDialog found = fragment instanceof AppRecommendationDialog
                    ? (AppRecommendationDialog) fragment : dialog(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, as answers of the site arrive from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall-clock time, not of the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idles before each sleep so work posted by arriving answers runs. The 20 ms sleep
            // lets the other threads progress. If the condition already holds on the first check,
            // the loop never runs.
            Host.idle();
            Thread.sleep(20);
        }
        // A final idle lets the work that followed the satisfied condition settle.
        Host.idle();
    }
}
