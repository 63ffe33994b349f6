/*
 * Searches the device's tracks, playlists and artists for a query and reports the results as
 * sections. Each message stores the query and runs searchAll, which clears the shared pending and
 * items lists and then searches tracks, playlists and artists in that order. Each step filters
 * freshly loaded data by a case-insensitive substring match and wraps the matches as SearchItems.
 * It then appends a non-empty section to pending and reports pending to the callback, so one query
 * gives three reports with a growing list of sections.
 */
package com.melvora.audioplayer.screens.search.presenter;

import android.content.Context;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.screens.search.model.SearchItem;
import com.melvora.audioplayer.screens.search.model.SearchSection;

import java.util.ArrayList;

public class SearchAllPresenter extends ItemLoader {
  private Context context;
  private String query = "";
  private int sortMode = SORT_BY_NAME;

  public SearchAllPresenter(Context context) {
    this.context = context;
  }

  /**
   * Refills the inherited items list and returns that same list. An empty query keeps every track;
   * otherwise a title matches when it contains the query, ignoring case, so "lo" matches "Hello".
   */
  private ArrayList<Song> filterTracks(String query, ArrayList<Song> tracks) {
    items.clear();
    if (query.length() == 0) {
      items.addAll(tracks);
    } else {
      for (Song track : tracks) {
        if (track.title.toLowerCase().contains(query.toLowerCase())) {
          items.add(track);
        }
      }
    }
    return items;
  }

  /**
   * Uses the same rule as filterTracks, matched against each entry's name.
   */
  private ArrayList<Album> filterPlaylists(String query, ArrayList<Album> playlists) {
    items.clear();
    if (query.length() == 0) {
      items.addAll(playlists);
    } else {
      for (Album playlist : playlists) {
        if (playlist.name.toLowerCase().contains(query.toLowerCase())) {
          items.add(playlist);
        }
      }
    }
    return items;
  }

  private ArrayList<Playlist> filterArtists(String query, ArrayList<Playlist> artists) {
    items.clear();
    if (query.length() == 0) {
      items.addAll(artists);
    } else {
      for (Playlist artist : artists) {
        if (artist.name.toLowerCase().contains(query.toLowerCase())) {
          items.add(artist);
        }
      }
    }
    return items;
  }

  private void restartSearch() {
    searchAll();
  }

  @Override
  public void setMode(int mode) {
    sortMode = mode;
  }

  @Override
  public void onMessage(String message) {
    query = message;
    restartSearch();
  }

  /**
   * SongLoader reloads the songs on each call, and each match becomes a type 3 item keyed by its
   * id.
   */
  public void searchTracks(String query) {
    ArrayList<Song> tracks = SongLoader.loadSongs(context);

    final ItemState resultHolder = new ItemState();

    // items is overwritten here and again by the next two steps, so only pending carries results
    // between them.
    items = filterTracks(query, tracks);

    ArrayList<SearchItem> SearchItems = new ArrayList<SearchItem>();
    for (Song track : (ArrayList<Song>) items) {
      SearchItem holder = new SearchItem("localtrack_" + track.id, track, 3);
      SearchItems.add(holder);
    }
    // Zero matches add no section, so the callback can receive fewer than three sections.
    if (SearchItems.size() > 0) {
      SearchSection tracksHeader = new SearchSection(0,
          R.layout.layout_section_item, SearchItems);

      pending.add(tracksHeader);
    }

    // Reports pending itself, which the following steps keep appending to.
    resultHolder.setItems(pending);
    resultHolder.setLoading(false);
    resultHolder.setPosition(0);

    if (callback != null) callback.onState(resultHolder);
  }

  public void searchAll() {
    try {
      pending.clear();
      items.clear();
      // Running the steps in this order makes sections appear as tracks, playlists, artists. An
      // exception stops the remaining steps silently, and the sections already reported stay as
      // they were.
      searchTracks(query);
      searchPlaylists(query);
      searchArtists(query);
    } catch (Exception e) {
    }
  }

  public void searchPlaylists(String query) {
    // Entries from PlaylistQueries are handled as Album objects and become type 4 items under
    // section type 1.
    ArrayList<Album> playlists = (ArrayList) PlaylistQueries.getPlaylists(context, false);

    final ItemState resultHolder = new ItemState();

    items = filterPlaylists(query, playlists);

    ArrayList<SearchItem> SearchItems = new ArrayList<SearchItem>();
    for (Album playlist : (ArrayList<Album>) items) {
      SearchItem holder = new SearchItem("localplaylist_" + playlist.id, playlist,
          4);
      SearchItems.add(holder);
    }
    if (SearchItems.size() > 0) {
      SearchSection playlistsHeader = new SearchSection(1,
          R.layout.layout_section_item, SearchItems);
      pending.add(playlistsHeader);
    }

    resultHolder.setItems(pending);
    resultHolder.setLoading(false);
    resultHolder.setPosition(0);

    if (callback != null) callback.onState(resultHolder);
  }

  public void searchArtists(String query) {

    // Artists arrive as Playlist objects and become type 5 items, and their section also uses
    // section type 1, the same as playlists.
    ArrayList<Playlist> artists = ArtistQueries.getAllArtists(context);

    final ItemState resultHolder = new ItemState();

    items = filterArtists(query, artists);

    ArrayList<SearchItem> SearchItems = new ArrayList<SearchItem>();
    for (Playlist artist : (ArrayList<Playlist>) items) {
      SearchItem holder = new SearchItem("localartist_" + artist.id, artist,
          5);
      SearchItems.add(holder);
    }
    if (SearchItems.size() > 0) {
      SearchSection artistsHeader = new SearchSection(1,
          R.layout.layout_section_item, SearchItems);
      pending.add(artistsHeader);
    }
    resultHolder.setItems(pending);
    resultHolder.setLoading(false);
    resultHolder.setPosition(0);

    if (callback != null) callback.onState(resultHolder);

  }


}
