/*
 * Lists the device's artists and narrows them by a query. onState reloads all artists into pending
 * and reports the full list. onMessage and setMode filter pending by a case-insensitive name match
 * into items and report that filtered list.
 */
package com.melvora.audioplayer.screens.search.presenter;

import android.content.Context;

import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;

import java.util.ArrayList;

public class SearchArtistsPresenter extends ItemLoader {
  private Context context;
  private String query = "";
  private int sortMode = SORT_BY_DATE;


  public SearchArtistsPresenter(Context context) {
    this.context = context;
  }

  /**
   * An empty query copies every loaded artist. Filtering relies on onState having filled pending
   * first; otherwise the result is empty.
   */
  private ArrayList<Playlist> filterArtists(String query) {
    items.clear();
    if (query.length() == 0) {
      items.addAll(pending);
    } else {
      for (Playlist artist : (ArrayList<Playlist>) pending) {
        if (artist.name.toLowerCase().contains(query.toLowerCase())) {
          items.add(artist);
        }
      }
    }
    return items;
  }

  private void applySortMode(int sortMode) {
    // No sorting is applied.
  }

  private void publishResults() {
    items = filterArtists(query);
    applySortMode(sortMode);

    ItemState result = new ItemState();
    result.setItems(items);
    result.setLoading(false);
    result.setPosition(0);

    if (callback != null) callback.onState(result);
  }

  @Override
  public void setMode(int mode) {
    // Stores the mode and reports the current filtered list again.
    sortMode = mode;
    publishResults();
  }

  @Override
  public void onState(ItemState state) {
    pending.clear();
    items.clear();
    // The callback gets every artist whatever the stored query is; filtered lists are reported
    // only by publishResults.
    ArrayList<Playlist> artists = new ArrayList<>(
        ArtistQueries.getAllArtists(context));
    final ItemState resultHolder = new ItemState();
    pending.addAll(artists);

    items = filterArtists(query);
    applySortMode(sortMode);

    resultHolder.setItems(artists);
    resultHolder.setLoading(false);
    resultHolder.setPosition(0);

    if (callback != null) callback.onState(resultHolder);

  }

  @Override
  public void onMessage(String message) {
    query = message;
    publishResults();
  }

  @Override
  public String getQuery() {
    return query;
  }
}
