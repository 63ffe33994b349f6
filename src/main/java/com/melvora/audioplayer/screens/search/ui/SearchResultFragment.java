/*
 * Results page of the search screen: performSearch passes the text to a CombinedSearchPresenter,
 * and the presenter's state callback sends the items it produces to the adapter. The adapter and
 * presenter are built in onCreate, before onCreateView attaches the adapter to the list. A search
 * requested before onCreate is dropped, because the presenter is still null then. searchKey comes
 * only from the creation arguments.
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
import com.melvora.audioplayer.screens.search.presenter.CombinedSearchPresenter;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment {
    public RelativeLayout rootLayout;
    AnalyticsHelper analytics;
    public LinearLayout noResultLayout;
    public TextView noResultTitle;
    private RecyclerView recyclerView;
    private ArrayList<SearchSection> results = new ArrayList<>();
    private SearchResultAdapter adapter;
    private CombinedSearchPresenter searchLoader;
    /**
     * Stays "" when there are no arguments; it becomes null if arguments exist but have no
     * "SearchKey", because Bundle.getString returns null for a missing key.
     */
    private String searchKey = "";

    /**
     * Empties the list that was given to the adapter. It notifies the adapter only once the
     * adapter exists, so it is safe to call before onCreate.
     */
    public void clearResults() {
        results.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void performSearch(String text) {
        if (searchLoader != null) {
            searchLoader.onMessage(text);
        }
    }

    /**
     * Returns the key taken from the arguments at creation; performSearch does not change it.
     * SearchFragment compares lastQuery against this value to decide whether to re-run a search.
     */
    public String getSearchKey() {
        return searchKey;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKey = bundle.getString("SearchKey");
        }

        adapter = new SearchResultAdapter(results, getFragmentManager());

        searchLoader = new CombinedSearchPresenter(getContext());
        // Each state the presenter reports replaces the adapter's items with state.getItems().
        searchLoader.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                adapter.updateItems(state.getItems());
            }
        });

        if (analytics == null) {
            analytics = new AnalyticsHelper(getContext());
        }
        analytics.trackScreen(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the online-search layout and reuses its root, no-result views and list id. The
        // no-result views are public and are not shown or hidden here.
        View view = inflater.inflate(R.layout.fragment_online_search, container, false);

        rootLayout = view.findViewById(R.id.rlRootLayout);
        noResultLayout = view.findViewById(R.id.llNoResult);
        noResultTitle = view.findViewById(R.id.txtTitleNoResult);
        recyclerView = view.findViewById(R.id.rvPlaylistDetail);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
