/*
 * Search screen with two pages in a ViewPager: a combined results page and an OnlineSearchFragment
 * kept in localFragment. A query from the filter view is stored in the static lastQuery and sent
 * to whichever page is current. Switching tabs re-runs lastQuery on the newly shown page, but only
 * if that page's own key differs. Tab taps move the pager, and pager swipes move the tab
 * indicator, which fires the same tab-selected path.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.screens.search.adapter.FragmentListPagerAdapter;

public class SearchFragment extends Fragment {
    /**
     * Static, so the last query is shared by all instances and outlives a recreated fragment; it
     * starts as an empty string.
     */
    public static String lastQuery = "";
    private AnalyticsHelper analytics;
    private SearchResultFragment resultsFragment;
    private OnlineSearchFragment localFragment;
    private FragmentListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SMLFilterView filterView;
    /**
     * 0 selects the results page and 1 the online page; only tab selection changes it.
     */
    private int currentTab = 0;

    private void setupPager() {
        Bundle args = new Bundle();
        // Both pages get the same Bundle, keyed "SearchKey", holding the query current at setup
        // time; SearchResultFragment reads this key in onCreate.
        args.putString("SearchKey", lastQuery);
        pagerAdapter.addFragment(resultsFragment, args);
        pagerAdapter.addFragment(localFragment, args);

        viewPager.setAdapter(pagerAdapter);
    }

    private void setupViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position doubles as the pager index and the switch value in search, so
                // the tab order must match the order pages are added in setupPager.
                currentTab = tab.getPosition();
                viewPager.setCurrentItem(currentTab);
                search(lastQuery);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Swiping the pager selects the matching tab, which reaches onTabSelected and runs search
        // for the new page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager());
        // After recreation the child manager already holds the restored tabs, so they are reused
        // instead of added again. The casts assume they are listed in the order added: results
        // first, local second.
        if(getChildFragmentManager().getFragments().size()==0){
            resultsFragment = new SearchResultFragment();
            localFragment = new OnlineSearchFragment();
        }else {
            resultsFragment = (SearchResultFragment) getChildFragmentManager().getFragments().get(0);
            localFragment = (OnlineSearchFragment) getChildFragmentManager().getFragments().get(1);
        }
        setupPager();
    }

    /**
     * Runs only when the current page's stored key differs from lastQuery. For example, with
     * lastQuery "rock" and a results page created with key "", the page is cleared and searched
     * again; if the page's key is already "rock", nothing happens. An unexpected tab index matches
     * neither case and is ignored.
     */
    private void search(String text) {
        switch (currentTab) {
            case 0:
                if (!lastQuery.equals(resultsFragment.getSearchKey())) {
                    resultsFragment.clearResults();
                    resultsFragment.performSearch(text);
                }
                break;
            case 1:
                if (!lastQuery.equals(localFragment.getSearchKey())) {
                    localFragment.clearResults();
                    localFragment.search(text);
                }
                break;
        }
    }

    /**
     * The listener refers to the page fields, which setupViews fills after this runs; that works
     * because onSearch only fires later, on user input.
     */
    private void setupFilter(View view) {
        filterView = view.findViewById(R.id.smlFilterView);
        filterView.setActions(null, null);
        filterView.setOnSearchListener(new SMLFilterView.OnSearchListener() {
            @Override
            public void onSearch(String filter) {
                // Searches straight away without the key comparison used in search, so a repeated
                // query is always sent again.
                lastQuery = filter;
                if (currentTab == 0) {
                    resultsFragment.performSearch(filter);
                } else {
                    localFragment.search(filter);
                }
                // Shows unit 7774 through the ads chain after each search; any exception along
                // that chain is ignored, so the search has already run either way.
                try {
                    LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7774);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (analytics == null) {
            analytics = new AnalyticsHelper(getContext());
        }
        // Runs on every creation of the fragment, including recreation, so the screen is reported
        // each time.
        analytics.trackScreen(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);

        setupFilter(root);
        setupViews(root);

        return root;
    }
}
