package standin;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;
import com.melvora.audioplayer.util.AppHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The host's part of starting the app under Robolectric, for runs and tests: before the app's own
 * onCreate it starts the stand-in servers on this machine and points the app's server settings at
 * them, and clears the singletons (Picasso, AppHelper, the play stores, the local broadcasts with
 * their receivers) that an earlier application of the same JVM left behind, as a new process
 * would; after it, it provides the player service to the app's bindService calls.
 */
public class HostApplication extends LMApplication {
    static final String[] SERVER_SETTINGS = {"ConfigUrl", "ParserUrl", "LastFmUrl", "SearchSiteUrl"};

    @Override
    public void onCreate() {
        Host.startServers();
        SharedPreferences.Editor settings = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        for (String key : SERVER_SETTINGS) {
            // Unlike an installed app, whose saved settings survive restarts, these four keys are
            // overwritten on every start. The app always reads the local servers' addresses, or
            // the fallback when a property is unset.
            settings.putString(key, System.getProperty("standin." + key, "http://127.0.0.1:9/"));
        }
        settings.commit();
        try {
            clear(Picasso.class, "singleton");
            clear(AppHelper.class, "instance");
            clear(FavoritesStore.class, "instance");
            clear(HistoryStore.class, "instance");
            clear(LocalBroadcastManager.class, "mInstance");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Host.providePlayerService(this);
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) field.get(null)).close();
        }
        field.set(null, null);
    }
}
