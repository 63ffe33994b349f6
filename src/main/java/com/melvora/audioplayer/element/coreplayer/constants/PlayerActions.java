/*
 * String keys shared between broadcast senders and receivers. There are five action names, for
 * playback state, metadata, queue and duration changes and for leaving the now-playing screen.
 * There are also five extra keys: state, metadata, current duration, total duration and a metadata
 * array.
 */
package com.melvora.audioplayer.element.coreplayer.constants;

public class PlayerActions
{

    public static String ACTION_PLAYBACK_STATE_CHANGED = "Intent.player.action.onPlaybackStateChanged";

    public static String ACTION_METADATA_CHANGED = "Intent.player.action.onMetadataChanged";

    public static String ACTION_QUEUE_CHANGED = "Intent.player.action.onQueueChanged";

    public static String ACTION_DURATION_CHANGED = "Intent.player.action.onDurationChanged";

    public static String ACTION_EXIT_NOW_PLAYING = "Intent.player.action.exitNowPlaying";

    public static String EXTRA_STATE = "State";

    public static String EXTRA_METADATA = "Metadata";

    public static String EXTRA_DURATION_CURRENT = "Duration_Current";

    public static String EXTRA_DURATION_TOTAL = "Duration_Total";

    public static String EXTRA_ARRAY_METADATA = "Array_Metadata";

}
