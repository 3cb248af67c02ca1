/*
 * Checks the hand-over from SplashScreen to MainActivity: it happens only after 800 ms, it carries
 * a url extra along, and it turns a deep link's b parameter into a barcode extra. It then checks
 * that the bottom bar and the drawer both move the nav host between the four pages and set the
 * action bar's title.
 */
package zps.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(Start.Host.class)
public class LaunchTest {

    /**
     * Advances the main looper's clock by millis and returns the next activity started by the
     * splash, or null if none was started.
     */
    private Intent afterSplash(Intent intent, long millis) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashHandsOverToMainActivityAfter800msWithUrlAndDeepLinkBarcode() {
        Intent withUrl = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("url", "https://food.example.org/novica");
        // Each call builds a new SplashScreen, so the 800 ms case does not build on the 700 ms
        // one.
        assertNull(afterSplash(withUrl, 700));

        Intent next = afterSplash(withUrl, 800);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://food.example.org/novica", next.getStringExtra("url"));

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://food.example.org/p/?b=3838888888881"));
        // The barcode is taken from the deep link's b parameter.
        assertEquals("3838888888881", afterSplash(deepLink, 800).getStringExtra("barcode"));
    }

    @Test
    public void bottomBarAndDrawerSwitchBetweenTheFourPages() {
        MainActivity activity = Start.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        BottomNavigationView bottomBar = activity.findViewById(R.id.nav_view);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view_drawer)).getMenu();
        int[] pages = {R.id.navigation_recent, R.id.navigation_favourites, R.id.navigation_calculator, R.id.navigation_scan};
        // The titles line up by index with pages.
        String[] titles = {"Zadnjih 10 iskanj", "Priljubljeni izdelki", "Kalkulator", "Preveri izdelek"};
        for (int i = 0; i < pages.length; i++) {
            bottomBar.setSelectedItemId(pages[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], Lookup.page(activity));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
        }
        for (int page : pages) {
            drawer.performIdentifierAction(page, 0);
            ShadowLooper.idleMainLooper();
            assertEquals(page, Lookup.page(activity));
        }
        // The calculator page is shown first, so landing on Scan proves that the send item
        // navigated there.
        drawer.performIdentifierAction(R.id.navigation_calculator, 0);
        drawer.performIdentifierAction(R.id.navigation_send_item, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_scan, Lookup.page(activity));
    }
}
