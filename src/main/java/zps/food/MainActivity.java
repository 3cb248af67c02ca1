/*
 * Sets up the main screen: a toolbar, a drawer and a bottom bar all bound to one NavController,
 * plus one reusable info dialog whose ViewPager2 pages are filled from the titles and body
 * resource-id arrays. Drawer menu items and the instructions button each replace titles, body and
 * slidePages and then call showAlertDialog, which rebuilds the page dots from those fields, so the
 * three must be set together before the dialog is shown. Two drawer switches are loaded from
 * default SharedPreferences and write back on change. One subscribes to or leaves the "news"
 * messaging topic, and the other pushes colorblind mode to the favourites table and to a visible
 * RecentFragment. Each destination change empties the activity's fragment back stack, and a "url"
 * intent extra is opened with ACTION_VIEW at startup.
 */
package zps.food;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

import zps.food.db.FavouritesManager;
import zps.food.ui.misc.PopupAddFavourite;
import zps.food.ui.misc.SingleAdapter;
import zps.food.ui.misc.SliderAdapter;
import zps.food.ui.recent.RecentFragment;

/**
 * Single activity whose NavHostFragment swaps the calculator, favourites, recent and scan pages;
 * the public button fields and favouritesManager are exposed to code outside this class.
 */
public class MainActivity extends AppCompatActivity
{
    // Log string
    private final static String TAG = "MainActivityLog";

    // Number of slides
    private int slidePages = 2;

    // Dots indicating the selected info dialog slide
    private TextView[] dots;

    /**
     * mButtonAddFavourite opens popupAddFavourite, mButtonInstructions opens help for the current
     * page, and mButtonCamera is hidden in onCreate.
     */
    public ImageButton mButtonAddFavourite, mButtonCamera, mButtonInstructions;

    /**
     * Lists the four top-level destinations, so the toolbar shows the drawer toggle on them and an
     * up arrow elsewhere; onSupportNavigateUp reuses it.
     */
    private AppBarConfiguration mAppBarConfiguration;

    // NavController (needed to switch between fragments)
    private NavController mNavController;

    /**
     * Action views of two drawer menu items; their checked state mirrors preference keys, and
     * listeners are attached by addSwitchPreferencesListener.
     */
    private SwitchCompat mColorblindSwitch, mNotificationsSwitch;
    /**
     * Default shared preferences, holding the notifications, colorblind and initialized flags.
     */
    private SharedPreferences mPreferences;

    /**
     * The colorblind switch calls updateRowsColorblindMode on this instance.
     */
    public FavouritesManager favouritesManager;

    /**
     * Built once in onCreate from the inflated popup layout and reused for every display.
     */
    private PopupAddFavourite popupAddFavourite;

    /**
     * Replaced each time the dialog content changes; singleAdapter is only built by the about
     * item, wrapping sliderAdapter with the pager and dot container.
     */
    private SliderAdapter sliderAdapter;
    private SingleAdapter singleAdapter;

    /**
     * Parallel arrays of string resource ids, one pair per slide. Their length must equal
     * slidePages, because makeDots and selectedPageIndicator index dots up to slidePages. They
     * start as the Scan page's help, the page the app opens on.
     */
    private int[] titles = {R.string.info_help_scan_item_title, R.string.info_help_send_item_title},
            body = {R.string.info_help_scan_item_content, R.string.info_help_send_item_content};

    /**
     * One dialog built in onCreate and reshown each time; its pager and dot container are reused,
     * so showAlertDialog must clear the previous dots and page callback.
     */
    private AlertDialog alertDialog;
    private LinearLayout llDotContainer;

    private ViewPager2 vp2InfoContent;
    /**
     * Kept so showAlertDialog can unregister it before registering a new one; null until a dialog
     * with more than one page has been shown.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Builds the dialog and popup before any listener can fire, then wires navigation, restores
     * the switches, installs the dialog-opening listeners and finally opens any "url" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must precede setupActionBarWithNavController below, which drives this action bar's title
        // and up button.
        setSupportActionBar(toolbar);

        // Initialize info dialog
        View viewDialog = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_info_frame, findViewById(R.id.layoutDialogContainer));
        // The transparent background and dimming are applied at show time in showAlertDialog
        // rather than here.
        alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme).setView(viewDialog).create();
        llDotContainer = viewDialog.findViewById(R.id.llDotContainer);
        vp2InfoContent =  viewDialog.findViewById(R.id.vp2InfoContent);
        // Dismissing keeps the dialog object, so the next showAlertDialog reuses the same view
        // tree.
        viewDialog.findViewById(R.id.tvDialogCloseButton).setOnClickListener(mView -> alertDialog.dismiss());

        mButtonAddFavourite = findViewById(R.id.button_add_favourite);
        mButtonCamera = findViewById(R.id.button_camera);
        mButtonInstructions = findViewById(R.id.button_instructions);
        // popupAddFavourite is still null at this point; the lambda reads the field only when
        // clicked, after onCreate has assigned it.
        mButtonAddFavourite.setOnClickListener((view) -> popupAddFavourite.display());

        favouritesManager = new FavouritesManager(this);

        // Initialize popupAddFavourite
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated against a throwaway ConstraintLayout with attachToRoot false, so the root's
        // layout params resolve without the popup being added to any view.
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.popup_add_favourite, new ConstraintLayout(this), false);
        popupAddFavourite = new PopupAddFavourite(layout, this);

        // get default shared preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The drawer is shared by the AppBarConfiguration and the send_item listener, which closes
        // it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view_drawer);

        // Specify top destination views so that the 'nav drawer' button
        // is shown instead of the back button on those categories pages
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_calculator, R.id.navigation_favourites, R.id.navigation_recent, R.id.navigation_scan)
                .setOpenableLayout(drawer)
                .build();

        // Control navigation with NavController and AppBarConfiguration
        NavHostFragment navHostFragment =  (NavHostFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment));
        mNavController = NavHostFragment.findNavController(navHostFragment);
        // Every destination change clears the activity FragmentManager's back stack through
        // emptyBackStackOnOpenFragment.
        mNavController.addOnDestinationChangedListener((navController, navDestination, arguments) -> emptyBackStackOnOpenFragment());

        // Listens to button in the NavigationDrawer and BottomNavigationView and navigates to the appropriate page
        // Specifies which buttons will show the navigation drawer and back button instead
        NavigationUI.setupActionBarWithNavController(this, mNavController, mAppBarConfiguration);
        // Drawer and bottom bar both drive the same NavController, so selecting an item in either
        // navigates and marks the matching item.
        NavigationUI.setupWithNavController(navigationView, mNavController);
        NavigationUI.setupWithNavController((BottomNavigationView) findViewById(R.id.nav_view), mNavController);

        // Specify switch up-buttons for colorblind mode and notification subscription
        mColorblindSwitch = (SwitchCompat) navigationView.getMenu().findItem(R.id.navigation_colorblind).getActionView();
        // Both casts assume the menu items declare SwitchCompat action views; both switches and
        // mPreferences must be assigned before initNotificationAndColorBlindSwitches, which reads
        // them.
        mNotificationsSwitch = (SwitchCompat) navigationView.getMenu().findItem(R.id.navigation_notifications).getActionView();

        // Initialize notifications and colorblind
        // Also adds listener in case user changes
        initNotificationAndColorBlindSwitches();

        // TODO Currently not used
        mButtonCamera.setVisibility(View.GONE);

        /* Receives the "send_item" click event and brings the user to ScanFragment */
        navigationView.getMenu().findItem(R.id.navigation_send_item).setOnMenuItemClickListener(item -> {
            // Returning false leaves the click unconsumed, so the NavigationView's own item
            // handling still receives it.
            mNavController.navigate(R.id.action_global_navigation_scan);
            drawer.closeDrawer(GravityCompat.START);
            return false;
        });

        /* Fills the content coming from the 9 slides and launches the info dialog which shows the app info content */
        navigationView.getMenu().findItem(R.id.navigation_about).setOnMenuItemClickListener(item -> {

            // Get array with the titles of the info dialog
            this.slidePages = 9;
            // slidePages, titles and body are replaced together so all three agree on 9 pages;
            // dots is sized from slidePages in showAlertDialog.
            titles = new int[9];
            body = new int[9];

            titles[0] = R.string.info_menu_0_title;
            titles[1] = R.string.info_menu_1_title;
            titles[2] = R.string.info_menu_2_title;
            titles[3] = R.string.info_menu_3_title;
            titles[4] = R.string.info_menu_4_title;
            titles[5] = R.string.info_menu_5_title;
            titles[6] = R.string.info_menu_6_title;
            titles[7] = R.string.info_menu_7_title;
            titles[8] = R.string.info_menu_8_title;

            body[0] = R.string.info_menu_0_content;
            body[1] = R.string.info_menu_1_content;
            body[2] = R.string.info_menu_2_content;
            body[3] = R.string.info_menu_3_content;
            body[4] = R.string.info_menu_4_content;
            body[5] = R.string.info_menu_5_content;
            body[6] = R.string.info_menu_6_content;
            body[7] = R.string.info_menu_7_content;
            body[8] = R.string.info_menu_8_content;

            // Creation of the SliderAdapter
            this.sliderAdapter = new SliderAdapter(titles, body);
            // Only this path wraps the pager adapter in a SingleAdapter; the other paths set a
            // plain SliderAdapter, replacing this one on their next open.
            this.singleAdapter = new SingleAdapter(vp2InfoContent, sliderAdapter, llDotContainer);
            this.vp2InfoContent.setAdapter(singleAdapter);

            // Hide the selected page indicator
            llDotContainer.setVisibility(View.INVISIBLE);

            // Because slidePages is 9, showAlertDialog still registers a page callback and builds
            // 9 dots, which stay hidden in the invisible container.
            showAlertDialog();

            // Retrieve Firebase messaging token
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(@NonNull Task<String> task)
                {
                    // The token value is not used here; only a failed fetch is logged.
                    if (!task.isSuccessful())
                    {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    }
                }
            });

            return false;
        });

        /* load instructions regarding app use */
        navigationView.getMenu().findItem(R.id.navigation_instructions).setOnMenuItemClickListener(item -> {

            // Six pages covering each page's help, in the same title and body pairs the per-page
            // cases below use.
            slidePages = 6;
            titles = new int[6];
            body = new int[6];

            titles[0] = R.string.info_help_calculator_title;
            titles[1] = R.string.info_help_favourites_title;
            titles[2] = R.string.info_help_favourites_selected_title;
            titles[3] = R.string.info_help_recent10_title;
            titles[4] = R.string.info_help_scan_item_title;
            titles[5] = R.string.info_help_send_item_title;

            body[0] = R.string.info_help_calculator_content;
            body[1] = R.string.info_help_favourites_content;
            body[2] = R.string.info_help_favourites_selected_content;
            body[3] = R.string.info_help_recent10_content;
            body[4] = R.string.info_help_scan_item_content;
            body[5] = R.string.info_help_send_item_content;

            sliderAdapter = new SliderAdapter(titles, body);
            // Set directly on the pager, replacing any SingleAdapter an about dialog left there.
            vp2InfoContent.setAdapter(sliderAdapter);

            // Show the dots indicator
            llDotContainer.setVisibility(View.VISIBLE);

            showAlertDialog();

            return false;
        });

        /* load instructions specific to the page the user is on */
        mButtonInstructions.setOnClickListener(mView -> {

            // Check which fragment is currently on the view
            NavDestination navDestination = mNavController.getCurrentDestination();

            // With no current destination the button does nothing.
            if(navDestination != null)
            {

                // The labels are matched as literal strings. An unmatched label leaves titles,
                // body and slidePages as the last dialog set them, so that content is shown again
                // (the Scan page's help before any dialog was opened).
                String currentFragment =(String) mNavController.getCurrentDestination().getLabel();

                // A destination without a label also shows nothing.
                if(currentFragment != null)
                {
                    // For example, a destination labelled "Zadnjih 10 iskanj" sets slidePages to
                    // 1, so showAlertDialog builds no dots and registers no page callback, and the
                    // dialog shows a single page.
                    switch (currentFragment)
                    {
                        case "Kalkulator":
                            slidePages = 1;
                            titles = new int[1];
                            body = new int[1];

                            titles[0] = R.string.info_help_calculator_title;

                            body[0] = R.string.info_help_calculator_content;

                            break;

                        case "Priljubljeni izdelki":
                            slidePages = 2;
                            titles = new int[2];
                            body = new int[2];

                            titles[0] = R.string.info_help_favourites_title;
                            titles[1] = R.string.info_help_favourites_selected_title;

                            body[0] = R.string.info_help_favourites_content;
                            body[1] = R.string.info_help_favourites_selected_content;

                            break;

                        case "Preveri izdelek":
                            slidePages = 2;
                            titles = new int[2];
                            body = new int[2];

                            titles[0] = R.string.info_help_scan_item_title;
                            titles[1] = R.string.info_help_send_item_title;

                            body[0] = R.string.info_help_scan_item_content;
                            body[1] = R.string.info_help_send_item_content;

                            break;

                        case "Zadnjih 10 iskanj":
                            slidePages = 1;
                            titles = new int[1];
                            body = new int[1];

                            titles[0] = R.string.info_help_recent10_title;

                            body[0] = R.string.info_help_recent10_content;

                            break;
                    }

                    // Built from whichever arrays the switch left, including the unchanged ones
                    // when no case matched.
                    sliderAdapter = new SliderAdapter(titles, body);
                    vp2InfoContent.setAdapter(sliderAdapter);

                    // Show the dots indicator
                    llDotContainer.setVisibility(View.VISIBLE);

                    showAlertDialog();

                }
            }

        });

        // The extra is put there by SplashScreen; ACTION_VIEW throws ActivityNotFoundException if
        // no installed app handles the URI.
        String url = getIntent().getStringExtra("url");

        if(url != null)
        {
            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(defaultBrowser);
        }

    }

    /**
     * Brings the reused dialog in line with slidePages: sizes the pager, clears old dots and
     * callback, adds new ones when there is more than one page, then shows and dims.
     */
    private void showAlertDialog()
    {
        // Set the initial size of the information slide
        vp2InfoContent.getLayoutParams().width = getWindow().getDecorView().getWidth();

        // Set up dots for viewpager and set the proper listener for slides
        llDotContainer.removeAllViews();

        // The callback an earlier dialog registered is dropped, so callbacks do not pile up.
        if(pageChangeCallback != null)
            vp2InfoContent.unregisterOnPageChangeCallback(pageChangeCallback);

        // With one page there is nothing to indicate; dots keeps its previous array, but no
        // callback remains to read it.
        if(slidePages > 1)
        {
            // Add an on change listener on the view pager
            vp2InfoContent.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback()
            {
                @Override
                public void onPageSelected(int position)
                {
                    // slidePages is read from the field when a page is selected, not captured when
                    // the callback is registered.
                    selectedPageIndicator(position, slidePages, dots);
                    super.onPageSelected(position);
                }

            });

            // Sized from slidePages so makeDots and selectedPageIndicator can index 0 to
            // slidePages - 1.
            dots = new TextView[slidePages];
            makeDots();
        }

        // A transparent window background leaves only the dialog layout's own shape visible.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Dim the background behind the dialog
        WindowManager.LayoutParams windowAttributes = alertDialog.getWindow().getAttributes();

        // dimAmount ranges from 0, no dimming, to 1, fully dark; 0.8 darkens the screen behind
        // strongly.
        windowAttributes.dimAmount = 0.8f;

        // Attributes are written back after show, once the dialog window exists with its params.
        alertDialog.getWindow().setAttributes(windowAttributes);
    }

    /**
     * Adds one bullet TextView per slide to dots and the container, all sharing one LayoutParams
     * with a 10 px right margin; their colors are set only later by selectedPageIndicator.
     */
    private void makeDots()
    {
        // Add dots underneath info slides
        LinearLayout.LayoutParams marginParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        marginParameters.setMargins(0, 0, /* right margin */ 10, 0);

        for(int i = 0 ; i < slidePages ; i++)
        {
            dots[i] = new TextView(this);
            // The text is an HTML character entity, so it goes through fromHtml rather than being
            // set as literal text.
            dots[i].setText(HtmlCompat.fromHtml("&#9679;", HtmlCompat.FROM_HTML_MODE_LEGACY));
            // setTextSize takes scaled pixels by default, so this is 12 sp.
            dots[i].setTextSize(12);

            dots[i].setLayoutParams(marginParameters);

            llDotContainer.addView(dots[i]);
        }
    }

    /**
     * Colors the dot at position with vkjColorWhite and all others with vkjColorWhiteOpacity05;
     * for position 1 of 2, dot 0 gets the second color and dot 1 the first. dots must hold at
     * least slidePages entries.
     */
    private void selectedPageIndicator(int position, int slidePages, TextView[] dots)
    {
        for(int i = 0 ; i < slidePages; i++)
        {
            if(i == position)
                dots[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorWhite, null));
            else
                dots[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorWhiteOpacity05, null));
        }
    }

    /**
     * On a first run, when the initialized flag is absent or false, subscribes to "news" and
     * stores notifications on and initialized true; later runs read the stored notifications
     * value. Colorblind always comes from its stored value, defaulting to false.
     */
    private void initNotificationAndColorBlindSwitches() {
        // Set up switch status from shared preferences (default non-colorblind)
        String preferencesNotificationsKey = getString(R.string.preferences_notifications_key);
        String preferencesColorBlindKey = getString(R.string.preferences_colorblind_key);

        boolean notificationsOn, colorblindOn;

        // Check if preferences have been initialized
        if(mPreferences.getBoolean(getString(R.string.preferences_initialized), false)) {
            // Has already been initialized
            notificationsOn = mPreferences.getBoolean(preferencesNotificationsKey, false);
        }
        else {
            // Has not been initialized

            // Automatically subscribe user to notifications
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            Log.d(TAG, "addSwitchPreferencesListener: " + "Subscribed to topic");

            // Store change
            SharedPreferences.Editor preferencesEditor = mPreferences.edit();

            // Set so that user will automatically receive notifications
            preferencesEditor.putBoolean(preferencesNotificationsKey, true);

            // Don't re-initialize on next run
            preferencesEditor.putBoolean(getString(R.string.preferences_initialized), true);

            // Apply changes
            preferencesEditor.apply();

            // Mirrors the value just stored, so the switch starts checked on a first run.
            notificationsOn = true;
        }

        // Set colorblind to false by default
        colorblindOn = mPreferences.getBoolean(preferencesColorBlindKey, false);

        // Set switches' state according to stored data
        mNotificationsSwitch.setChecked(notificationsOn);
        // Checked states are set before listeners are attached, so these calls neither change the
        // topic subscription nor write preferences.
        mColorblindSwitch.setChecked(colorblindOn);

        // Add preferences listener
        addSwitchPreferencesListener(mColorblindSwitch, preferencesColorBlindKey);
        addSwitchPreferencesListener(mNotificationsSwitch, preferencesNotificationsKey);
    }

    /**
     * Any key other than the notifications key takes the colorblind branch.
     */
    private void addSwitchPreferencesListener(SwitchCompat switchButton, final String preferenceKey)
    {
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            Log.d(TAG, "addSwitchPreferencesListener: " + preferenceKey + ", " + isChecked);
            // The branch is chosen by comparing the key string: checked subscribes, unchecked
            // unsubscribes.
            if(preferenceKey.equals(getString(R.string.preferences_notifications_key)) && isChecked)
            {
                FirebaseMessaging.getInstance().subscribeToTopic("news");
                Log.d(TAG, "addSwitchPreferencesListener: " + "Subscribed to topic");
            }
            else if(preferenceKey.equals(getString(R.string.preferences_notifications_key)))
            {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                Log.d(TAG, "addSwitchPreferencesListener: " + "Unsubscribed to topic");
            }
            else
            {
                // aktualiziraj color-blind mode za tabelo favourites
                favouritesManager.updateRowsColorblindMode(isChecked);

                // current fragment
                Fragment fragmentHolder = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                // Takes the first child of the NavHostFragment as the visible page; get(0) throws
                // if the host has no child fragments.
                Fragment currentFragment = Objects.requireNonNull(fragmentHolder).getChildFragmentManager().getFragments().get(0);

                // Only the recent page is refreshed live here; other pages receive nothing from
                // this listener.
                if(currentFragment instanceof RecentFragment)
                {
                    // update recent
                    ((RecentFragment) currentFragment).updateRecentColorblindMode(isChecked);
                }

            }

            // Store switches' status
            SharedPreferences.Editor preferencesEditor = mPreferences.edit();

            // Stored after the side effects for either switch, under the key passed in.
            preferencesEditor.putBoolean(preferenceKey, isChecked);

            preferencesEditor.apply();
        });
    }

    /**
     * Returns the single popup built in onCreate, so every caller shares one instance.
     */
    public PopupAddFavourite getPopupAddFavourite()
    {
        return popupAddFavourite;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // NavigationUI handles up first, and on a top-level destination it opens the drawer; the
        // default handling runs only when it returns false.
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.nav_host_fragment), mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * Pops the newest entry of the activity's FragmentManager back stack, and defers to normal
     * back handling only when that stack is empty.
     */
    @Override
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();

        if (fragmentCount > 0)
        {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String entryName = entry.getName();

            System.out.println("Popping entry name: " + entryName);
            // INCLUSIVE with the entry's name pops that entry and any above it; a null name pops
            // only the top entry.
            fragmentManager.popBackStackImmediate(entryName, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction().commit();
            System.out.println(fragmentManager.getBackStackEntryCount());
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Pops entries from the top until the activity FragmentManager's back stack count reaches 0,
     * then runs an empty commitNow.
     */
    private void emptyBackStackOnOpenFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();

        while (fragmentCount > 0)
        {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String entryName = entry.getName();

            fragmentManager.popBackStackImmediate(entryName, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // The count is re-read after each pop, so the loop ends even when one named pop
            // removes several entries.
            fragmentCount = fragmentManager.getBackStackEntryCount();
        }

        fragmentManager.beginTransaction().commitNow();
    }

}
