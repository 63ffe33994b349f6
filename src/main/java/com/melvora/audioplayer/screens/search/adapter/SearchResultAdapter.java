/*
 * Lists search result sections, each shown by a SectionView inside a row inflated from
 * layout_search_track. updateItems rebuilds the list with type-0 sections ahead of type-1 ones.
 * Rows take view types by position, so the first two rows each have a type of their own and every
 * later row shares a third. Binding hands each SectionView its section and the fragment manager.
 */
package com.melvora.audioplayer.screens.search.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.screens.search.model.SearchSection;
import com.melvora.audioplayer.screens.search.ui.SectionView;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SearchSection> items = new ArrayList<>();
    private FragmentManager fragmentManager;

    public SearchResultAdapter(ArrayList<SearchSection> items, FragmentManager fragmentManager){
        // The caller's list is kept as is, not copied, and updateItems clears and refills this
        // same list.
        this.items = items;
        this.fragmentManager = fragmentManager;
    }

    public void updateItems(ArrayList<SearchSection> items){
        // For sections A, B, C, D with types 1, 0, 1, 0, the result is B, D, A, C, and order
        // within each type is kept. A section whose type is neither 0 nor 1 is dropped.
        this.items.clear();
        // sections of type 0 first, then those of type 1
        for(int i = 0; i < items.size(); i++){
            SearchSection section = items.get(i);
            if(section.getSectionType() == 0){
                this.items.add(section);
            }
        }

        for(int i = 0; i < items.size(); i++){
            SearchSection section = items.get(i);
            if(section.getSectionType() == 1){
                this.items.add(section);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There is one row per section held, and an empty list shows nothing, with no placeholder
        // row.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Holders are recycled only among rows of the same view type, so giving positions 0 and 1
        // their own types keeps their SectionViews from being reused for later rows, and the other
        // way round.
        if(position == 0){
            return 900002;
        }
        else if(position == 1){
            return 900003;
        }
        return 900001;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 900002 binds items at 0 and 900003 at 1; 900001, shared by every later position, binds
        // the item at its own position.
        switch (getItemViewType(position)){
            case 900002: {
                SectionViewHolder holder = (SectionViewHolder) viewHolder;
                holder.sectionView.bindSection(items.get(0));
                holder.sectionView.fragmentManager = this.fragmentManager;
                break;
            }
            case 900003: {
                SectionViewHolder holder = (SectionViewHolder) viewHolder;
                holder.sectionView.bindSection(items.get(1));
                holder.sectionView.fragmentManager = this.fragmentManager;
                break;
            }
            case 900001: {
                SectionViewHolder holder = (SectionViewHolder) viewHolder;
                holder.sectionView.bindSection(items.get(position));
                holder.sectionView.fragmentManager = this.fragmentManager;
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // All three types inflate the same layout and holder; only their recycling pools differ.
        switch (viewType){
            case 900001: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_search_track, viewGroup, false);
                holder = new SectionViewHolder(view);
                break;
            }
            case 900002: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_search_track, viewGroup, false);
                holder = new SectionViewHolder(view);
                break;
            }
            case 900003: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_search_track, viewGroup, false);
                holder = new SectionViewHolder(view);
                break;
            }
        }
        return holder;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder{
        private SectionView sectionView;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout must contain a SectionView with id sectionView, since
            // onBindViewHolder uses it without a null check.
            sectionView = itemView.findViewById(R.id.sectionView);
        }
    }
}
