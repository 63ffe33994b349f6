package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media") on a Robolectric host, kept in a
 * SQLite file in the app's data dir. It serves the audio, video, files, audio artists, playlists
 * and playlist members collections of any volume ("external", "internal", ...) from one store.
 * Like the real provider, a caller's selection lands inside "WHERE (…)" and projections may be
 * any SQL expression. Hosts register it with
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, VIDEO = 3, VIDEO_ID = 4, FILES = 5, FILES_ID = 6,
            ARTISTS = 7, ARTISTS_ID = 8, PLAYLISTS = 9, PLAYLISTS_ID = 10, MEMBERS = 11, MEMBERS_ID = 12;

    /** Columns of every media row after _id; the members view repeats them for the joined audio. */
    private static final String[] MEDIA_COLUMNS = {"_data TEXT", "_display_name TEXT", "title TEXT",
            "title_key TEXT", "artist TEXT", "artist_key TEXT", "artist_id INTEGER", "album TEXT",
            "album_key TEXT", "album_id INTEGER", "duration INTEGER", "track INTEGER",
            "date_added INTEGER", "date_modified INTEGER", "mime_type TEXT", "_size INTEGER",
            "media_type INTEGER DEFAULT 0", "is_music INTEGER", "is_ringtone INTEGER",
            "is_notification INTEGER", "is_alarm INTEGER"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/file/#", FILES_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBERS_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target t = new Target(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t.view);
        if (t.where != null) {
            qb.appendWhere(t.where);
        }
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection,
                t.args(selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * A media row keeps an explicit _id (TrackLookup gives one); a member takes its playlist_id
     * from the URI. Returns the new row's URI, e.g. ".../audio/playlists/7".
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Target t = new Target(uri);
        ContentValues values = new ContentValues(initialValues);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        switch (t.match) {
            case AUDIO:
            case VIDEO:
            case FILES:
                if (t.match != FILES) {
                    values.put("media_type", t.match == AUDIO ? 2 : 3);
                }
                fillMediaDefaults(values, now);
                fillKeys(db, values);
                break;
            case PLAYLISTS:
                putIfAbsent(values, "date_added", now);
                putIfAbsent(values, "date_modified", now);
                break;
            case MEMBERS:
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                break;
            default:
                throw new UnsupportedOperationException("Unsupported insert: " + uri);
        }
        long id = db.insert(t.table, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        Target t = new Target(uri);
        if (t.table == null) {
            throw new UnsupportedOperationException("Unsupported update: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues(initialValues);
        int count;
        if (t.match == MEMBERS_ID && "true".equals(uri.getQueryParameter("move"))) {
            // Playlists.Members.moveItem: ".../members/<from>?move=true", play_order = to.
            List<String> segments = uri.getPathSegments();
            count = moveMember(db, segments.get(3), Integer.parseInt(segments.get(5)),
                    values.getAsInteger("play_order"));
        } else {
            if (t.match == PLAYLISTS || t.match == PLAYLISTS_ID) {
                values.put("date_modified", System.currentTimeMillis() / 1000);
            } else if (t.match <= FILES_ID) { // audio, video or files
                fillKeys(db, values);
            }
            count = db.update(t.table, values, t.where(selection), t.args(selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Deletes only rows, plus the playlist members that the triggers drop; the device's media
     * store also removes a deleted media row's file from storage, which this stub never does.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target(uri);
        if (t.table == null) {
            throw new UnsupportedOperationException("Unsupported delete: " + uri);
        }
        int count = helper.getWritableDatabase().delete(t.table, t.where(selection), t.args(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The MIME type stored with a media row (RingtoneManager checks it); null for collections. */
    @Override
    public String getType(Uri uri) {
        Target t = new Target(uri);
        if (t.match != AUDIO_ID && t.match != VIDEO_ID && t.match != FILES_ID) {
            return null;
        }
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Moves the member at position from (in play order) to position to; the play_order values
     * already in use are dealt out again in the new order. Returns the rows rewritten.
     */
    private static int moveMember(SQLiteDatabase db, String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        List<Long> orders = new ArrayList<>();
        Cursor c = db.query("audio_playlists_map", new String[]{"_id", "play_order"},
                "playlist_id=?", new String[]{playlistId}, null, null, "play_order");
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
            orders.add(c.getLong(1));
        }
        c.close();
        if (from < 0 || to < 0 || from >= ids.size() || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        int count = 0;
        db.beginTransaction();
        try {
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                ContentValues values = new ContentValues(1);
                values.put("play_order", orders.get(i));
                count += db.update("audio_playlists_map", values, "_id=?",
                        new String[]{String.valueOf(ids.get(i))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** What a scanner or the real provider fills in for a new media row. */
    private static void fillMediaDefaults(ContentValues values, long now) {
        String data = values.getAsString("_data");
        if (data != null) {
            String name = data.substring(data.lastIndexOf('/') + 1);
            if (values.get("_display_name") == null) {
                values.put("_display_name", name);
            }
            if (TextUtils.isEmpty(values.getAsString("title"))) {
                int dot = name.lastIndexOf('.');
                values.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
        }
        if (Integer.valueOf(2).equals(values.getAsInteger("media_type"))) {
            for (String column : new String[]{"artist", "album"}) {
                if (values.get(column) == null) {
                    values.put(column, MediaStore.UNKNOWN_STRING);
                }
            }
        }
        putIfAbsent(values, "date_added", now);
        putIfAbsent(values, "date_modified", now);
    }

    /** Sort keys for title/artist/album, and artist_id/album_id shared by rows of the same name. */
    private static void fillKeys(SQLiteDatabase db, ContentValues values) {
        if (values.getAsString("title") != null) {
            values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
        }
        for (String column : new String[]{"artist", "album"}) {
            String name = values.getAsString(column);
            if (name != null) {
                values.put(column + "_key", MediaStore.Audio.keyFor(name));
                db.execSQL("INSERT OR IGNORE INTO " + column + "s(name) VALUES (?)", new Object[]{name});
                values.put(column + "_id", DatabaseUtils.longForQuery(db,
                        "SELECT _id FROM " + column + "s WHERE name=?", new String[]{name}));
            }
        }
    }

    private static void putIfAbsent(ContentValues values, String key, long value) {
        if (values.get(key) == null) {
            values.put(key, value);
        }
    }

    /** The view a URI reads, the table it writes, and the rows it is limited to. */
    private static class Target {
        final int match;
        String view;
        String table;
        String where;
        final List<String> whereArgs = new ArrayList<>();

        Target(Uri uri) {
            match = MATCHER.match(uri);
            List<String> segments = uri.getPathSegments();
            switch (match) {
                case AUDIO:
                case AUDIO_ID:
                    view = table = "files";
                    where = "media_type=2";
                    break;
                case VIDEO:
                case VIDEO_ID:
                    view = table = "files";
                    where = "media_type=3";
                    break;
                case FILES:
                case FILES_ID:
                    view = table = "files";
                    break;
                case ARTISTS:
                case ARTISTS_ID:
                    view = "audio_artists";
                    break;
                case PLAYLISTS:
                case PLAYLISTS_ID:
                    view = table = "playlists";
                    break;
                case MEMBERS:
                case MEMBERS_ID:
                    view = "audio_members";
                    table = "audio_playlists_map";
                    and("playlist_id=?", segments.get(3));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            if (match == AUDIO_ID || match == VIDEO_ID || match == FILES_ID || match == ARTISTS_ID
                    || match == PLAYLISTS_ID || match == MEMBERS_ID) {
                and("_id=?", uri.getLastPathSegment());
            }
        }

        private void and(String clause, String arg) {
            where = where == null ? clause : where + " AND " + clause;
            whereArgs.add(arg);
        }

        /** The URI's own condition and the caller's selection, each in its parentheses. */
        String where(String selection) {
            if (TextUtils.isEmpty(selection)) {
                return where;
            }
            return where == null ? "(" + selection + ")" : "(" + where + ") AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> args = new ArrayList<>(whereArgs);
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return args.toArray(new String[0]);
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder files = new StringBuilder("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            StringBuilder members = new StringBuilder("CREATE VIEW audio_members AS SELECT map._id AS _id,"
                    + " map.audio_id AS audio_id, map.playlist_id AS playlist_id, map.play_order AS play_order");
            for (String column : MEDIA_COLUMNS) {
                String name = column.substring(0, column.indexOf(' '));
                files.append(", ").append(column);
                members.append(", f.").append(name).append(" AS ").append(name);
            }
            db.execSQL(files.append(")").toString());
            db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER)");
            db.execSQL(members.append(" FROM audio_playlists_map map JOIN files f ON f._id = map.audio_id")
                    .toString());
            db.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, MIN(artist) AS artist,"
                    + " MIN(artist_key) AS artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM files WHERE media_type=2 AND is_music=1"
                    + " GROUP BY artist_id");
            db.execSQL("CREATE TRIGGER files_cleanup AFTER DELETE ON files BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id=old._id; END");
            db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id=old._id; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
