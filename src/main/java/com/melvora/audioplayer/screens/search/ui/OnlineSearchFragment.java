/*
 * Hosts a vertical list of search sections, pushing each result state from a SearchAllPresenter
 * into a SearchResultAdapter. onCreate builds the adapter, presenter and callback and logs a
 * screen view; onCreateView attaches the adapter to the recycler. Calls to search before onCreate
 * do nothing, since the presenter is still null.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.screens.search.adapter.SearchResultAdapter;
import com.melvora.audioplayer.screens.search.model.SearchSection;
import com.melvora.audioplayer.screens.search.presenter.SearchAllPresenter;

import java.util.ArrayList;

/**
 * Shows grouped local search results as sections. Queries are handed to SearchAllPresenter, and
 * each state it reports replaces the adapter's items.
 */
public class OnlineSearchFragment extends Fragment {

    public RelativeLayout rootLayout;
    public LinearLayout noResultLayout;
    public TextView noResultTitle;
    private RecyclerView recyclerView;
    /**
     * The list passed to the adapter's constructor; clearResults empties it and then notifies the
     * adapter.
     */
    private ArrayList<SearchSection> results = new ArrayList<>();
    /**
     * Starts empty, but onCreate overwrites it with the "SearchKey" argument, which is null when
     * arguments exist without that key.
     */
    private String searchKey = "";
    private SearchResultAdapter adapter;
    private SearchAllPresenter presenter;
    AnalyticsHelper helper;

    public void clearResults() {
        results.clear();
        // The adapter is null before onCreate, so clearing that early only empties the list.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void search(String query) {
        if (presenter != null) {
            presenter.onMessage(query);
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            searchKey = getArguments().getString("SearchKey");
        }
        adapter = new SearchResultAdapter(results, getFragmentManager());
        presenter = new SearchAllPresenter(getContext());
        // Every reported state hands its full item list to updateItems, replacing what the list
        // shows.
        presenter.setCallback(new ItemLoader.StateCallback<SearchSection>() {
            @Override
            public void onState(ItemState<SearchSection> state) {
                adapter.updateItems(state.getItems());
            }
        });

        // A helper assigned before onCreate is kept; otherwise one is made here.
        if (helper == null) {
            helper = new AnalyticsHelper(getContext());
        }

        helper.trackScreen(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_search, container, false);

        rootLayout = v.findViewById(R.id.rlRootLayout);
        noResultLayout = v.findViewById(R.id.llNoResult);
        noResultTitle = v.findViewById(R.id.txtTitleNoResult);

        recyclerView = v.findViewById(R.id.rvPlaylistDetail);
        // onCreateView runs after onCreate, so the adapter it attaches already exists.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return v;
    }
}
