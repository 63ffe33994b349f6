/*
 * Wraps one search result as a data object plus an integer type. It derives the text and artwork
 * string for a result row by casting data to the class that type implies. Every getter falls back
 * to a default when the type is unknown or the cast or field access throws.
 */
package com.melvora.audioplayer.screens.search.model;

import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;

// Item types 0 and 3 are tracks, 1 and 4 playlists, 2 and 5 artists.
public class SearchItem {
  private String key;
  private Object data;
  private int type;

  public SearchItem(String key, Object data, int type) {
    this.key = key;
    this.data = data;
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public Object getData() {
    return data;
  }

  /**
   * Returns a real URL or URI only for types 0, 1 and 3, while types 2, 4 and 5 get fixed strings.
   * A type 1 item with a blank artworkUrl, an unknown type or any exception gives "artwork".
   */
  public String getArtworkUrl() {
    try {
      if (getType() == 0) {
        OnlineTrack trackItem = (OnlineTrack) data;
        return trackItem.getArtworkUrl();
      } else if (getType() == 1) {
        OnlinePlaylist playlistItem = (OnlinePlaylist) data;
        if (playlistItem.artworkUrl.trim().length() > 0) {
          return playlistItem.artworkUrl;
        }

        return "artwork";
      } else if (getType() == 2) {
        return "artist_artworkurl";
      } else if (getType() == 3) {
        Song trackItem = (Song) data;
        return trackItem.getUri();
      } else if (getType() == 4) {
        return "playlist_artwork";
      } else if (getType() == 5) {
        return "artist_artworkurl";
      }
    } catch (Exception e) {
    }
    return "artwork";
  }

  /**
   * Titles come from the wrapped object, except type 2, which returns a fixed string; any failure
   * gives an empty title.
   */
  public String getTitle() {
    try {
      if (getType() == 0) {
        OnlineTrack trackItem = (OnlineTrack) data;
        return trackItem.getTitle();
      } else if (getType() == 1) {
        OnlinePlaylist playlistItem = (OnlinePlaylist) data;
        return playlistItem.getTitle();
      } else if (getType() == 2) {
        return "artist_artworkurl";
      } else if (getType() == 3) {
        Song trackItem = (Song) data;
        return trackItem.title;
      } else if (getType() == 4) {
        Album album = (Album) data;
        return album.name;
      } else if (getType() == 5) {
        Playlist artist = (Playlist) data;
        return artist.name;
      }
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Counts become plural only above one: 1 gives "1 song" and 3 gives "3 songs", while 0 gives "0
   * song" in all three count branches. Type 2 always returns "0 song", and failures give an empty
   * string.
   */
  public String getSubtitle() {
    try {
      if (getType() == 0) {
        OnlineTrack trackItem = (OnlineTrack) data;
        return trackItem.getSubtitle();
      } else if (getType() == 1) {
        OnlinePlaylist playlistItem = (OnlinePlaylist) data;
        return playlistItem.trackCount + (playlistItem.trackCount > 1 ? " songs" : " song");
      } else if (getType() == 2) {
        return "0 song";
      } else if (getType() == 3) {
        Song song = (Song) data;
        return song.artist;
      } else if (getType() == 4) {
        Album album = (Album) data;
        if (album.songCount < 2) {
          return album.songCount + " song";
        } else {
          return album.songCount + " songs";
        }
      } else if (getType() == 5) {
        Playlist artist = (Playlist) data;
        if (artist.trackCount < 2) {
          return artist.trackCount + " song";
        } else {
          return artist.trackCount + " songs";
        }
      }
    } catch (Exception e) {
    }
    return "";
  }
}
