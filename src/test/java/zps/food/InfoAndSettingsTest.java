/*
 * Tests the drawer's About and Instructions dialogs, the "?" button's help for each page, and the
 * notifications and colour-blind switches, driving MainActivity as started through SplashScreen.
 * Helpers read the info dialog's ViewPager2: page idles the looper and returns the current slide's
 * view, title reads its heading, and assertDots checks the dot row's count and colours. The
 * notifications tests compare FirebaseMessaging's queued topic operations, held in its shared
 * preferences, against strings such as "S!news,U!news,", so both the order and the number of
 * operations count. The colour-blind tests seed the recent list and a favourite, then compare the
 * resource id behind a row's icon before and after the switch.
 */
package zps.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import zps.food.db.FavouritesItem;
import zps.food.db.FavouritesManager;
import zps.food.views.ProductRow;

/** Jobs 14 and 15: the About and Instructions dialogs, the "?" help, the notifications and colour-blind switches. */
@RunWith(Start.Host.class)
public class InfoAndSettingsTest {

    /** A lookup as ScanFragment.saveSearch stores it in the recent list: 18 g fat is high for food. */
    private static final String COOKIES = "{\"BARCODE\":\"3838888888881\",\"NAME\":\"Polnozrnati piškoti\",\"COMPONENTS\":{\"ENERA\":1941,"
            + "\"ENERACAL\":464,\"FAT\":18,\"FASAT\":4,\"SUGAR\":20,\"NA\":0.5},\"IS_ALCOHOL\":false,\"IS_DRINK\":false,"
            + "\"VKJ_STATUS\":1,\"FAVOURITES_GROUP\":-1}";

    /**
     * Set by launch or Lookup.app. Every helper below reads it, so each test assigns it first.
     */
    private MainActivity main;

    private void launch() {
        main = Start.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    /**
     * Runs the item's action as a tap would, then idles the looper so that the resulting
     * navigation or dialog exists before the next assertion.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view_drawer)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each switch is the action view of its drawer item, not a separate view in the layout.
     */
    private SwitchCompat drawerSwitch(int item) {
        return (SwitchCompat) ((NavigationView) main.findViewById(R.id.nav_view_drawer)).getMenu().findItem(item).getActionView();
    }

    /**
     * Changes the page the same way a tap on the bottom bar would, then idles so the new fragment
     * is in place.
     */
    private void bottomBar(int item) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Looks resources up by name because the tests build names such as tvMenuItem3 from a loop
     * index. getIdentifier returns 0 when the name doesn't exist.
     */
    private int id(String type, String name) {
        return main.getResources().getIdentifier(name, type, main.getPackageName());
    }

    /**
     * getString with id 0 throws Resources.NotFoundException, so a mistyped name fails the test
     * loudly.
     */
    private String string(String name) {
        return main.getString(id("string", name));
    }

    /** The page the info dialog's pager shows now. */
    private static View page(Dialog dialog) {
        // Idles first so that a preceding setCurrentItem or click has been laid out. The pager's
        // first child is its internal RecyclerView, and the holder at the current position is the
        // visible slide. If that position isn't bound yet, the lookup is null and this throws.
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = dialog.findViewById(R.id.vp2InfoContent);
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
    }

    private static String title(Dialog dialog) {
        return ((TextView) page(dialog).findViewById(R.id.tvInfoItemTitle)).getText().toString();
    }

    /** The dialog shows count dots: the one at selected white, the others dimmed. */
    private void assertDots(Dialog dialog, int count, int selected) {
        // The dot row must be visible, which is not the case on the About menu page.
        LinearLayout dots = dialog.findViewById(R.id.llDotContainer);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(count, dots.getChildCount());
        for (int i = 0; i < count; i++) {
            // For example, with count 9 and selected 3, dot 3 must be vkjColorWhite and the other
            // eight must be vkjColorWhiteOpacity05.
            int colour = i == selected ? R.color.vkjColorWhite : R.color.vkjColorWhiteOpacity05;
            assertEquals(ResourcesCompat.getColor(main.getResources(), colour, null), ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }
    }

    private static void close(Dialog dialog) {
        // Closes through the dialog's own close button, not through dismiss(), so that the
        // button's handler is tested too.
        dialog.findViewById(R.id.tvDialogCloseButton).performClick();
        assertFalse(dialog.isShowing());
    }

    /** FirebaseMessaging's own queue of topic operations, kept until its server confirms them. */
    private static String topics() {
        // Returns an empty string when nothing has ever been queued.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls about 2 s in all, 100 rounds of 20 ms, idling the looper each time. The failure
        // message shows the queue as it was found.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("topic operations: " + topics(), done.getAsBoolean());
    }

    private static void assertTopics(String operations) throws InterruptedException {
        // An exact match, so one extra or missing subscribe fails the test.
        waitFor(() -> topics().equals(operations));
    }

    private static void storeRecentLookup() {
        // commit writes synchronously, so the list is stored before the app reads it at launch.
        // The array holds COOKIES as a JSON string element, not as a parsed object.
        RuntimeEnvironment.getApplication().getSharedPreferences("last10", Context.MODE_PRIVATE).edit()
                .putString("last10Array", new JSONArray().put(COOKIES).toString()).commit();
    }

    /** Opens the Recent page and returns its one row. */
    private ProductRow recentRow() {
        bottomBar(R.id.navigation_recent);
        // With one stored lookup, the holder's first child is its only row.
        return (ProductRow) ((LinearLayout) main.findViewById(R.id.recent_items_holder)).getChildAt(0);
    }

    private static int fatIcon(ProductRow row) {
        // Reads the top drawable, index 1 of getCompoundDrawablesRelative, of the TextView at
        // child index 2. Its shadow gives the drawable resource it was loaded from, so the tests
        // compare resource ids rather than pixels.
        return shadowOf(((TextView) row.getChildAt(2)).getCompoundDrawablesRelative()[1]).getCreatedFromResId();
    }

    @Test
    public void aboutOpensTheMenuPageAndEachEntryJumpsToItsSlide() {
        launch();
        // Covers the nine menu entries 0 to 8. About is reopened each round because close
        // dismisses it.
        for (int i = 0; i < 9; i++) {
            drawer(R.id.navigation_about);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The menu page shows no dots, and INVISIBLE rather than GONE keeps their space in the
            // layout.
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.llDotContainer).getVisibility());
            View menu = page(dialog);
            // Each menu label must use the same string as the title of the slide it opens.
            assertEquals(string("info_menu_" + i + "_title"), ((TextView) menu.findViewById(id("id", "tvMenuItem" + i))).getText().toString());

            menu.findViewById(id("id", "menuItem" + i)).performClick();
            assertEquals(i, ((ViewPager2) dialog.findViewById(R.id.vp2InfoContent)).getCurrentItem());
            assertEquals(string("info_menu_" + i + "_title"), title(dialog));
            // On slide 0 this lookup finds no body view, so null is expected there.
            TextView body = page(dialog).findViewById(R.id.tvInfoItemBody);
            // the first slide has its own layout, whose text is fixed
            assertEquals(i == 0 ? null : string("info_menu_" + i + "_content"), body == null ? null : body.getText().toString());
            // Once a slide is chosen, all nine dots appear, with dot i white.
            assertDots(dialog, 9, i);
            close(dialog);
        }
    }

    @Test
    public void instructionsShowSixSlidesWithDotsThatFollowThePage() {
        launch();
        drawer(R.id.navigation_instructions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Instructions opens on slide 0, the calculator help, with six dots.
        assertEquals(string("info_help_calculator_title"), title(dialog));
        assertDots(dialog, 6, 0);

        ((ViewPager2) dialog.findViewById(R.id.vp2InfoContent)).setCurrentItem(3);
        // Moving to position 3 must update both the title and the white dot.
        assertEquals(string("info_help_recent10_title"), title(dialog));
        assertDots(dialog, 6, 3);
        close(dialog);
    }

    /** Taps "?" and checks that its dialog shows these slides, in this order. */
    private void assertHelp(String... titles) {
        // Uses MainActivity's button field directly, since the "?" button is not reached through a
        // view id here.
        main.mButtonInstructions.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager2 pager = dialog.findViewById(R.id.vp2InfoContent);
        // Compares the adapter's slide count with the expected titles, so an extra or missing
        // slide fails.
        assertEquals(titles.length, pager.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i);
            assertEquals(string(titles[i]), title(dialog));
        }
        // a single slide gets no dots
        assertEquals(titles.length == 1 ? 0 : titles.length, ((LinearLayout) dialog.findViewById(R.id.llDotContainer)).getChildCount());
        close(dialog);
    }

    @Test
    public void helpButtonShowsTheSlidesOfTheCurrentPage() throws Exception {
        // Starts the server, turns internet on and launches the app.
        main = Lookup.app();
        // A known barcode opens the product page, which has no help of its own.
        Lookup.type(main, "3838888888881");
        // the product page has no help of its own: before any dialog it shows the Scan page's
        assertHelp("info_help_scan_item_title", "info_help_send_item_title");
        // Opening and closing Instructions changes what "?" shows next on that same page.
        drawer(R.id.navigation_instructions);
        close(ShadowDialog.getLatestDialog());
        // and after one, that dialog's slides again
        assertHelp("info_help_calculator_title", "info_help_favourites_title", "info_help_favourites_selected_title",
                "info_help_recent10_title", "info_help_scan_item_title", "info_help_send_item_title");

        // Returns to the Scan page before walking the bottom bar.
        Lookup.back(main);
        // Pairs each bottom-bar page with the help slides expected for it, in order.
        Object[][] pages = {
                {R.id.navigation_scan, new String[]{"info_help_scan_item_title", "info_help_send_item_title"}},
                {R.id.navigation_recent, new String[]{"info_help_recent10_title"}},
                {R.id.navigation_favourites, new String[]{"info_help_favourites_title", "info_help_favourites_selected_title"}},
                {R.id.navigation_calculator, new String[]{"info_help_calculator_title"}}};
        for (Object[] row : pages) {
            bottomBar((int) row[0]);
            assertHelp((String[]) row[1]);
        }
    }

    @Test
    public void notificationsSwitchSubscribesOnTheFirstRunAndTogglesTheNewsTopic() throws Exception {
        // First run with no stored preference.
        launch();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        String key = main.getString(R.string.preferences_notifications_key);
        SwitchCompat notifications = drawerSwitch(R.id.navigation_notifications);
        // The switch starts on, the preference is written as true, and exactly one subscribe is
        // queued.
        assertTrue(notifications.isChecked());
        assertTrue(preferences.getBoolean(key, false));
        assertTopics("S!news,");

        // Each click flips the preference and appends the matching operation, so after two clicks
        // the queue holds three entries in click order.
        notifications.performClick();
        assertFalse(preferences.getBoolean(key, true));
        assertTopics("S!news,U!news,");

        notifications.performClick();
        assertTrue(preferences.getBoolean(key, false));
        assertTopics("S!news,U!news,S!news,");
    }

    @Test
    public void colourBlindSwitchIsStoredAndRedrawsRecentAndFavouriteRows() throws Exception {
        // The recent lookup must be stored before launch, because the Recent page reads it from
        // preferences.
        storeRecentLookup();
        launch();
        FavouritesManager favourites = main.favouritesManager;
        // getGroupId returns -1 until the group exists, so waitFor polls until the new id appears.
        favourites.addGroup("Zajtrk", null);
        waitFor(() -> favourites.getGroupId("Zajtrk") != -1);
        int group = favourites.getGroupId("Zajtrk");
        // Fat is 18 here, matching COOKIES, so both rows should show the same high icon.
        favourites.addNewFavouriteProduct(new FavouritesItem(group, "3838888888881", "Polnozrnati piškoti", R.id.button_food,
                1941, 464, 18, 4, 66.0, 20, 7.2, 6.5, 0.5, 1, false, false, false, 0.0, false, 0.0, false));
        // The group's first entry is the only favourite in it.
        ProductRow favourite = favourites.getProductRowsForGroup(group).firstEntry().getValue();
        ProductRow recent = recentRow();
        // Without colour-blind mode, both rows use visoko_normal.
        assertEquals(R.drawable.visoko_normal, fatIcon(favourite));
        assertEquals(R.drawable.visoko_normal, fatIcon(recent));

        // One tap stores the preference and swaps the icon on rows already built, without
        // reopening either page.
        drawerSwitch(R.id.navigation_colorblind).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(main.getString(R.string.preferences_colorblind_key), false));
        assertEquals(R.drawable.ico_visoko, fatIcon(favourite));
        assertEquals(R.drawable.ico_visoko, fatIcon(recent));
    }

    @Test
    public void laterRunShowsTheStoredChoicesWithoutSubscribingAgain() throws Exception {
        storeRecentLookup();
        launch();
        // Colour-blind mode is off by default.
        assertFalse(drawerSwitch(R.id.navigation_colorblind).isChecked());
        drawerSwitch(R.id.navigation_notifications).performClick();
        drawerSwitch(R.id.navigation_colorblind).performClick();
        // The first launch subscribes and the click unsubscribes, giving two queued operations.
        assertTopics("S!news,U!news,");

        // A second launch within the same test keeps the stored preferences, as a later run of the
        // app would.
        launch();
        assertFalse(drawerSwitch(R.id.navigation_notifications).isChecked());
        assertTrue(drawerSwitch(R.id.navigation_colorblind).isChecked());
        // The recent row is drawn with the colour-blind icon straight away.
        assertEquals(R.drawable.ico_visoko, fatIcon(recentRow()));
        // About 200 ms of looper runs give any stray subscribe a chance to be queued before the
        // queue is compared.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("S!news,U!news,", topics());
    }
}
