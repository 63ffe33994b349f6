package standin;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.melvora.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (README: "Start the app"). It fills the media store stand-in
 * from the folder named by -Dmedia (default: three small tracks it writes itself), starts the
 * launcher activity, goes where the app goes (splash, home, the permission screen, where it taps
 * OK and then Allow), and writes a screenshot of each home tab under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsWebView.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        Activity home = Host.startHome(media == null || media.isEmpty() ? null : new File(media));
        Host.idleFor(1000);

        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigation);
        File dir = new File("target/start");
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            MenuItem tab = tabs.getMenu().getItem(i);
            tabs.setSelectedItemId(tab.getItemId());
            Host.idleFor(1000);
            File shot = Host.screenshot(home, new File(dir, i + "_" + tab.getTitle() + ".png"));
            System.out.println("START: " + tab.getTitle() + " tab -> " + shot.getPath());
        }
    }
}
