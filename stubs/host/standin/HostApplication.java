package standin;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The host's part of starting the app under Robolectric, for runs and tests: before the app's own
 * onCreate it starts the stand-in servers on this machine and points the app's server settings at
 * them, and clears the Picasso singleton and the play stores' singletons that an earlier
 * application of the same JVM left behind;
 * after it, it provides the player service to the app's bindService calls.
 */
public class HostApplication extends LMApplication {
    static final String[] SERVER_SETTINGS = {"ConfigUrl", "ParserUrl", "LastFmUrl", "SearchSiteUrl"};

    @Override
    public void onCreate() {
        Host.startServers();
        SharedPreferences.Editor settings = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        for (String key : SERVER_SETTINGS) {
            settings.putString(key, System.getProperty("standin." + key, "http://127.0.0.1:9/"));
        }
        settings.commit();
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            for (Class<?> store : new Class<?>[]{FavoritesStore.class, HistoryStore.class}) {
                Field instance = store.getDeclaredField("instance");
                instance.setAccessible(true);
                if (instance.get(null) != null) {
                    ((SQLiteOpenHelper) instance.get(null)).close();
                }
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Host.providePlayerService(this);
    }
}
