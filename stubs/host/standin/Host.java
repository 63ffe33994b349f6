package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.element.coreplayer.service.MusicPlayer;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * What the device and the user do around the app under Robolectric, for the start command and
 * the tests: the stand-in servers, the player service's binding (Robolectric connects no
 * bindService by itself), a tap on Allow in the permission dialog, following the activities the
 * app starts, handing a finished activity's result back, and screenshots.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the stand-in servers once per JVM; HostApplication points the app's settings at them.
     */
    static void startServers() {
        if (System.getProperty("standin.ConfigUrl") != null) {
            return;
        }
        try {
            ConfigServer config = new ConfigServer().start();
            System.setProperty("standin.ParserUrl", config.url("parser.json"));
            System.setProperty("standin.LastFmUrl", new LastFmServer().start().url());
            System.setProperty("standin.SearchSiteUrl", SearchSiteServer.start().url());
            System.setProperty("standin.ConfigUrl", config.url("app_config.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the player service and hands its binder to every bindService of the app, as the
     * system does once the service is up.
     */
    static void providePlayerService(Application app) {
        // Each application is a new process on a device; the JVM still holds the player an
        // earlier test bound, so the app binds its own again.
        PlaybackController.getInstance().setPlayer(null);
        MusicPlayer player = Robolectric.buildService(MusicPlayer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayer.class), player.onBind(new Intent(app, MusicPlayer.class)));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launches the manifest's launcher activity as the home screen does. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(intent);
    }

    /**
     * Fills the media store from a folder (null: the default tracks), then starts the app as a
     * user does: launcher, home, OK and Allow on the permission screen. Returns the home screen.
     */
    public static Activity startHome(File media) throws IOException {
        MediaLibrary.setUp(media);
        Activity home = follow(launch());
        Activity ask = follow(home);
        if (ask != null) {
            ask.findViewById(com.melvora.audioplayer.R.id.imgButtonOK).performClick();
            answerPermissions(ask, true);
            returnResult(ask, home);
        }
        return home;
    }

    /** Creates, starts and resumes the activity of an intent, then runs due work. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the next activity the app started, or null when it started none.
     */
    public static Activity follow(Activity from) {
        Intent next;
        do {
            // Permission dialogs go to the system's controller, not to an activity of the app.
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : open(next);
    }

    /**
     * A finger's tap on a view inside a list (or any view group): a press and a release at its
     * middle, sent to the list as touches, then the due work.
     */
    public static void tap(ViewGroup list, View view) {
        float x = view.getX() + view.getWidth() / 2f;
        float y = view.getY() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touches go straight to the list, so views above it in the window never see or
        // intercept them as they would for a finger on a device. The coordinates are the view's
        // position within its parent, which matches the list's own coordinates only for a direct
        // child.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Answers the activity's last permission request as a user who taps Allow (or Deny). */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Unlike the system's dialog, no dialog is shown or dismissed; the grant is written
            // straight into the shadow application. Deny grants nothing.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Hands the result of a finished activity to the activity that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
        } while (!finished.getComponentName().equals(started.intent.getComponent()));
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        // Only this activity's own window is drawn. Dialogs, popups, toasts and the status bar,
        // which a device screenshot would show, are missing from the PNG.
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
