package zps.food.ui.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import zps.food.MainActivity;
import zps.food.R;
import zps.food.db.AppDatabase;
import zps.food.db.FavouritesDao;
import zps.food.db.FavouritesItem;
import zps.food.db.FavouritesManager;
import zps.food.db.GroupItem;
import zps.food.ui.calculator.CalculatorFragment;
import zps.food.ui.recent.RecentFragment;
import zps.food.ui.scan.AlcoholContentFragment;
import zps.food.ui.scan.ProductInfoFragment;
import zps.food.views.CustomAdapter;
import zps.food.views.CustomSpinner;

/**
 * Full-screen popup that adds the current product to a favourites group, or offers to delete it if
 * the product is already a favourite.
 */
public class PopupAddFavourite extends PopupWindow
{
    // tag for logging
    private static final String TAG = "PopupAddFavouriteLog";

    private final MainActivity activity;

    private final CustomSpinner GROUP_SELECT_SPINNER;
    private final EditText INPUT_NEW_GROUP;
    private final ImageButton BUTTON_ADD_NEW_GROUP;
    private final ImageButton BUTTON_CONFIRM_NEW_GROUP;
    private final EditText INPUT_PRODUCT_NAME;
    private final TextView TITLE_PRODUCT_NAME;

    private final FavouritesDao DB_DAO;
    private final FavouritesManager FAVOURITES_MANAGER;
    private final TransitionDrawable BACKGROUND_DIM;

    /**
     * This stays null until preparePopupForRecent is called.
     */
    private HashMap<String, Object> recentProductValues = null;

    private Fragment currFragment;
    private TreeSet<String> currentSpinnerGroups = new TreeSet<>();
    /**
     * This may be null. updateRecentSearches checks it before use.
     */
    RecentFragment recentFragmentInstance;

    /**
     * Popup window for adding products to favourites.<br>
     * &emsp;Available to all fragments - data can come from ProductInfoPage and CalculatorPage
     *
     * @param container - view inflated from layout xml
     * @param activity - MainActivity reference to get current fragment and allow buttons interaction
     */
    public PopupAddFavourite(ConstraintLayout container, MainActivity activity)
    {
        // Focusable is true so the popup's text fields can take keyboard input, and MATCH_PARENT
        // makes it cover the whole screen.
        super(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        container.findViewById(R.id.popup_add_fav_button_heart).setOnClickListener(v -> dismiss());
        container.findViewById(R.id.popup_add_fav_button_cancel).setOnClickListener(v -> dismiss());
        container.findViewById(R.id.popup_add_fav_button_add).setOnClickListener(v -> addProductToFavourites());
        this.activity = activity;
        container.findViewById(R.id.popup_add_fav_group_button_add).setOnClickListener(v -> toggleAddNewGroup());
        setAnimationStyle(R.style.PopupWindowAnimation);

        GROUP_SELECT_SPINNER = container.findViewById(R.id.popup_add_fav_group_select);
        INPUT_NEW_GROUP = container.findViewById(R.id.popup_add_fav_new_group_input);
        BUTTON_ADD_NEW_GROUP = container.findViewById(R.id.popup_add_fav_group_button_add);
        BUTTON_CONFIRM_NEW_GROUP = container.findViewById(R.id.popup_add_fav_new_group_confirm);
        INPUT_PRODUCT_NAME = container.findViewById(R.id.popup_add_fav_name_input);
        TITLE_PRODUCT_NAME = container.findViewById(R.id.popup_add_fav_name_title);

        BUTTON_CONFIRM_NEW_GROUP.setOnClickListener(v -> addNewGroup());

        this.DB_DAO = AppDatabase.getDatabase(activity).favouritesDao();
        this.FAVOURITES_MANAGER = activity.favouritesManager;
        this.BACKGROUND_DIM = (TransitionDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.popup_window_background, null));
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        BACKGROUND_DIM.reverseTransition(250);
        // This shows the button container again after preparePopupForRecent hid it, so a later
        // display() from another fragment shows it.
        getContentView().findViewById(R.id.container_popup_fav_button).setVisibility(View.VISIBLE);
        // These steps leave new-group mode, so the next opening starts with the spinner visible.
        INPUT_NEW_GROUP.setVisibility(View.INVISIBLE);
        BUTTON_CONFIRM_NEW_GROUP.setVisibility(View.INVISIBLE);
        GROUP_SELECT_SPINNER.setVisibility(View.VISIBLE);
        BUTTON_ADD_NEW_GROUP.setImageResource(R.drawable.plus);
        INPUT_NEW_GROUP.clearFocus();
        INPUT_NEW_GROUP.setText("");

    }

    /**
     * Called when "Dodaj" button in popup is pressed - it saves product into database,
     * updates button in MainActivity and closes the popup.
     * It differentiates between product info page and calculator page.<br><br>
     * If some data is missing it shows a Toast with appropriate message.
     */
    private void addProductToFavourites()
    {
        // check if new group was confirmed
        if (GROUP_SELECT_SPINNER.getVisibility() != View.VISIBLE) {
            Toast.makeText(activity, R.string.toast_confirm_new_group, Toast.LENGTH_SHORT).show();
            return;
        }
        if (GROUP_SELECT_SPINNER.getAdapter() == null || GROUP_SELECT_SPINNER.getAdapter().getCount() == 0) {
            Toast.makeText(activity, R.string.toast_no_groups, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> values;
        // Any fragment other than these three is cast to CalculatorFragment. display() only opens
        // the popup for a calculator whose values are all entered.
        if (currFragment instanceof ProductInfoFragment) {
            values = ((ProductInfoFragment)currFragment).getValues();
        } else if (currFragment instanceof AlcoholContentFragment) {
            values = ((AlcoholContentFragment)currFragment).getValues();
        } else if (currFragment instanceof RecentFragment) {
            // recentProductValues must already be set by preparePopupForRecent before the popup is
            // used from RecentFragment.
            values = recentProductValues;
        } else {
            values = ((CalculatorFragment)currFragment).getValues();
        }

        // check if scan edit-text was not empty or has product name already
        final String barcode = (String) Objects.requireNonNull(values.get("BARCODE"));
        String name = (String) Objects.requireNonNull(values.get("NAME"));
        // if product name is already known (from recent or from product info) - skip this
        if (name.isEmpty()) {
            // if scan was negative (product was not found) - user can create own product name
            // check if name is empty or already exists in favourites data
            // if not, get the name and continue
            if (INPUT_PRODUCT_NAME.getText().toString().isEmpty()) {
                Toast.makeText(activity, R.string.toast_empty_product_name, Toast.LENGTH_SHORT).show();
                return;
            } else {
                name = INPUT_PRODUCT_NAME.getText().toString();
                if (FAVOURITES_MANAGER.itemExists(name)) {
                    Toast.makeText(activity, R.string.toast_product_already_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        Log.d(TAG, "addProductToFavourites: VALUES: " + values);

        // get info about type - and set icon used for that type
        final boolean isDrink = (boolean) Objects.requireNonNull(values.get("IS_DRINK"));
        final int type = isDrink ? R.id.button_drink : R.id.button_food;

        // get values
        final double energyKj = (double) Objects.requireNonNull(values.get("ENERA"));
        final double energyKcal = (double) Objects.requireNonNull(values.get("ENERACAL"));
        final double fat = (double) Objects.requireNonNull(values.get("FAT"));
        final double fasat = (double) Objects.requireNonNull(values.get("FASAT"));
        final Double chot = (values.get("CHOT") != null) ? (Double) values.get("CHOT") : null;
        final double sugar = (double) Objects.requireNonNull(values.get("SUGAR"));
        final Double prot = (values.get("PROT") != null) ? (Double) values.get("PROT") : null;
        final Double fibt = (values.get("FIBT") != null) ? (Double) values.get("FIBT") : null;
        final double na = (double) Objects.requireNonNull(values.get("NA"));
        final double vkj_status = (double) Objects.requireNonNull(values.get("VKJ_STATUS"));
        // alcohol values
        final boolean isAlcohol = (boolean) Objects.requireNonNull(values.get("IS_ALCOHOL"));
        final Double alcoholContent = (values.get("ALCOHOL_CONTENT") != null) ? (Double) values.get("ALCOHOL_CONTENT") : null;
        final boolean containsAlcohol = (boolean) Objects.requireNonNull(values.get("CONTAINS_ALCOHOL"));
        final boolean containsCaffeine = (boolean) Objects.requireNonNull(values.get("CONTAINS_CAFFEINE"));
        final Double caffeineContent = (values.get("CAFFEINE_CONTENT") != null) ? (Double) values.get("CAFFEINE_CONTENT") : null;
        final boolean containsSweeteners = (boolean) Objects.requireNonNull(values.get("CONTAINS_SWEETENERS"));

        // prepare data to insert into database
        final String selectedGroupName = (String) GROUP_SELECT_SPINNER.getSelectedItem();

        // to get groupId for selected group, we have to request LiveData object from DAO
        final String finalName = name;
        // The group is looked up by its name, and the LiveData result arrives later, so the insert
        // runs after dismiss() below has already closed the popup.
        final LiveData<GroupItem> groupLiveData = DB_DAO.getGroupItemByName(selectedGroupName);
        groupLiveData.observe(activity, new Observer<GroupItem>()
        {
            @Override
            public void onChanged(GroupItem groupItem)
            {
                // construct FavouritesItem object which can be added to database
                FavouritesItem newItem = new FavouritesItem(
                        groupItem.groupId, barcode, finalName,
                        type, energyKj, energyKcal, fat, fasat, chot,
                        sugar, prot, fibt, na, vkj_status, isDrink,
                        isAlcohol, containsAlcohol, alcoholContent, containsCaffeine,
                        caffeineContent, containsSweeteners
                );

                // insert into database (through manager)
                FAVOURITES_MANAGER.addNewFavouriteProduct(newItem);

                // update recent, if product was in it
                updateRecentSearches(finalName, groupItem.groupId);

                // remove observer for LiveData object
                groupLiveData.removeObserver(this);

                // currFragment is read when the callback runs, not when the add button was
                // pressed.
                if (currFragment instanceof ProductInfoFragment) ((ProductInfoFragment) currFragment).setFavouriteGroupId(groupItem.groupId);
                else if (currFragment instanceof AlcoholContentFragment) ((AlcoholContentFragment) currFragment).setFavouriteGroupId(groupItem.groupId);
            }
        });

        // if currently displayed fragment is a child of FavouritesDataFragment and they match (product_info <-> food or alcohol_content <-> drinks)
        // update button in main activity to display a filled heart icon
        Fragment childFragment = getCurrentFavouritesDataFragment();
        if (childFragment instanceof ProductInfoFragment || childFragment instanceof AlcoholContentFragment) {
            activity.mButtonAddFavourite.setImageResource(R.drawable.ico_priljubljene_fill);
        }

        // dismiss popup and return to favourites
        dismiss();
    }

    /**
     * Method which calls the popup window to appear.<br>
     * &emsp;It makes the popup window visible, starts the background dim effect and sets the data for displaying.<br>
     * If the fragment is not suitable for adding a new product to favourites, a Toast message with appropriate text is displayed.
     */
    public void display()
    {
        // if groups changed in the meantime - update the spinner
        if (!currentSpinnerGroups.equals(FAVOURITES_MANAGER.getGroups())) updateGroupSelectSpinner();

        // get current displayed fragment and act accordingly - values of products are taken from this fragment
        currFragment = getCurrentFavouritesDataFragment();
        String productName = "";
        String productBarcode = null;
        boolean setNameInputEnabled = true;
        int popupTitleRes = R.string.popup_add_fav_name_title_scan;
        // A groupId of -1 means the product is not in favourites. A value of 0 or more opens the
        // delete dialog instead of the add popup.
        int groupId = -1;
        if (currFragment instanceof ProductInfoFragment) {
            groupId = ((ProductInfoFragment)currFragment).getFavouriteGroupId();
            productName = ((ProductInfoFragment)currFragment).getProductName();
            productBarcode = ((ProductInfoFragment)currFragment).getProductBarcode();
            setNameInputEnabled = false;
        } else if (currFragment instanceof AlcoholContentFragment) {
            groupId = ((AlcoholContentFragment)currFragment).getFavouriteGroupId();
            productName = ((AlcoholContentFragment)currFragment).getProductName();
            productBarcode = ((AlcoholContentFragment)currFragment).getProductBarcode();
            setNameInputEnabled = false;
        } else if (currFragment instanceof RecentFragment) {
            productName = (String) recentProductValues.get("NAME");
            productBarcode = (String) recentProductValues.get("BARCODE");
            // A product from the recent list always takes the add path, never the delete dialog.
            groupId = -1;
            setNameInputEnabled = false;
        } else {
            // if all values are entered (energy, fat, fasat, sugar and sodium) - open popup, else show toast
            if (((CalculatorFragment)currFragment).allValuesEntered()) {
                popupTitleRes = R.string.popup_add_fav_name_title_calc;
            } else {
                Toast.makeText(activity, R.string.toast_calc_values_missing, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (groupId >= 0) {
            // if product is already in favourites - ask for confirmation to delete

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogAnimationTheme);
            // create layout from layout xml for the dialog
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_favourite, getContentView().findViewById(R.id.del_fav_main_layout));
            builder.setView(view);
            final AlertDialog dialog = builder.create();

            // set product name (used also for deleting)
            ((TextView)view.findViewById(R.id.del_fav_product_name)).setText(productName);

            // set buttons
            final String pName = productName;
            final int _groupId = groupId;
            final String barcode = productBarcode;
            view.findViewById(R.id.del_fav_button_yes).setOnClickListener(v -> {
                // The product is deleted by name, group id and barcode. Resetting the fragment's
                // group id to -1 makes the next display() open the add popup.
                FAVOURITES_MANAGER.deleteProduct(pName, _groupId, barcode);
                activity.mButtonAddFavourite.setImageResource(R.drawable.ico_priljubljene_white);
                if (currFragment instanceof ProductInfoFragment) {
                    ((ProductInfoFragment)currFragment).setFavouriteGroupId(-1);
                } else if (currFragment instanceof AlcoholContentFragment) {
                    ((AlcoholContentFragment)currFragment).setFavouriteGroupId(-1);
                }
                dialog.dismiss();
            });
            view.findViewById(R.id.del_fav_button_no).setOnClickListener(v -> dialog.dismiss());

            // A transparent window background leaves only the dialog layout's own drawing visible.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // show dialogue to ask user for confirmation
            dialog.show();
        } else {
            // product is not in favourites - set data and make popup visible

            // set product name (or disable Edit-Text for input for user) and update Text-View for input
            INPUT_PRODUCT_NAME.setText(productName);
            // The name input is editable only on the calculator path, where the user must type a
            // name.
            INPUT_PRODUCT_NAME.setEnabled(setNameInputEnabled);
            TITLE_PRODUCT_NAME.setText(popupTitleRes);

            // if no groups exist, open + for user (to add them)
            if (FAVOURITES_MANAGER.getGroups().isEmpty()) toggleAddNewGroup();
            // adjust the windows position, so that the heart button is over busk if it exists (barcode scan) and not over calculate/search if it doesn't (calculator)
            LinearLayout containerPopupButton = getContentView().findViewById(R.id.container_popup_fav_button);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) containerPopupButton.getLayoutParams();
            // The margin is converted from dp. For example, at density 2.0 it is 180 px when the
            // camera button is shown and 80 px when it is not.
            if (activity.mButtonCamera.getVisibility() == View.VISIBLE) params.setMarginEnd(dp(90));
            else params.setMarginEnd(dp(40));
            containerPopupButton.setLayoutParams(params);
            // show popup and dim background parent
            showAtLocation((View) activity.findViewById(R.id.nav_host_fragment), Gravity.TOP, 0, 0);
            // The dim is drawn on the decor view overlay. Its bounds are set to the decor's
            // current size, because an overlay drawable is drawn only inside its bounds.
            ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
            BACKGROUND_DIM.setBounds(0, 0, container.getWidth(), container.getHeight());
            container.getOverlay().add(BACKGROUND_DIM);
            // This 250 ms transition is reversed with the same duration in dismiss().
            BACKGROUND_DIM.startTransition(250);
        }
    }

    /**
     * Method to change things in this popup, if RecentFragment called it.<br>
     *  - in recent fragment, a different input is needed - hash map with values of the product and different child fragment (in favourites)
     *  - stores the object of recently opened fragment, if further actions on it need to be taken
     * @param values - hash map with product data
     * @param recentFragment - object of Recent fragment, which let popup interact with it to get/set data
     */
    public void preparePopupForRecent(HashMap<String, Object> values, RecentFragment recentFragment)
    {
        // In recent mode the heart button container is hidden. dismiss() shows it again.
        getContentView().findViewById(R.id.container_popup_fav_button).setVisibility(View.INVISIBLE);
        recentProductValues = values;
        recentFragmentInstance = recentFragment;
    }

    /**
     * Method to get current displayed child fragment in favourites fragment (favourites fragment displays 2 sub-fragments - product info and calculator).
     * It uses nav-host fragment and targets the first fragment inside.
     * @return fragment (specific subclass, must be checked prior to use)
     */
    private Fragment getCurrentFavouritesDataFragment()
    {
        // This takes the first child fragment of the nav host. It throws NullPointerException if
        // the nav host is missing and IndexOutOfBoundsException if the nav host has no child
        // fragments.
        return Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Method to toggle between group-adder and group-adder with focus on earlier.<br>
     * The 2nd option opens keyboard, if needed.
     */
    private void toggleAddNewGroup()
    {
        // button that toggles input for new group is pressed
        // if input is not focused - show group input for entry and request focus
        // if already focused - destroy view and return to group select spinner

        InputMethodManager imm = (InputMethodManager) INPUT_NEW_GROUP.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus decides the direction. If the input is visible but has lost focus, pressing the
        // button focuses it again instead of closing it.
        if (INPUT_NEW_GROUP.isFocused()) {
            INPUT_NEW_GROUP.setVisibility(View.INVISIBLE);
            BUTTON_CONFIRM_NEW_GROUP.setVisibility(View.INVISIBLE);
            GROUP_SELECT_SPINNER.setVisibility(View.VISIBLE);
            BUTTON_ADD_NEW_GROUP.setImageResource(R.drawable.plus);
            INPUT_NEW_GROUP.clearFocus();
            INPUT_NEW_GROUP.setText("");
            imm.hideSoftInputFromWindow(INPUT_NEW_GROUP.getWindowToken(), 0);
        } else {
            INPUT_NEW_GROUP.setVisibility(View.VISIBLE);
            BUTTON_CONFIRM_NEW_GROUP.setVisibility(View.VISIBLE);
            GROUP_SELECT_SPINNER.setVisibility(View.INVISIBLE);
            BUTTON_ADD_NEW_GROUP.setImageResource(R.drawable.input_x);
            INPUT_NEW_GROUP.requestFocus();
            imm.showSoftInput(INPUT_NEW_GROUP, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void addNewGroup()
    {
        // check if group to be added does not exist yet
        if (INPUT_NEW_GROUP.getText().toString().isEmpty()) {
            Toast.makeText(activity, R.string.toast_empty_group_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (FAVOURITES_MANAGER.groupExists(INPUT_NEW_GROUP.getText().toString())) {
            Toast.makeText(activity, R.string.toast_group_already_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        // A group named exactly like the favourites_selected_group_all string is rejected.
        if (INPUT_NEW_GROUP.getText().toString().equals(getContentView().getResources().getString(R.string.favourites_selected_group_all))) {
            Toast.makeText(activity, R.string.toast_invalid_group_name, Toast.LENGTH_SHORT).show();
            return;
        }

        // get user entered group name and add it to database
        String newGroup = INPUT_NEW_GROUP.getText().toString();
        FAVOURITES_MANAGER.addGroup(newGroup, "");

        // update spinner and set it so that it points to the new group
        updateGroupSelectSpinner();
        // The index comes from a new list built in the manager's group order, the same order used
        // to fill the adapter, so it matches the spinner position.
        ArrayList<String> groups = new ArrayList<>(FAVOURITES_MANAGER.getGroups());
        GROUP_SELECT_SPINNER.setSelection(groups.indexOf(newGroup));

        // toggle view back to spinner (new group is added)
        toggleAddNewGroup();
    }

    private void updateGroupSelectSpinner()
    {
        // update ArrayAdapter - create new and assign it to Spinner
        CustomAdapter<String> groupNamesAdapter =
                new CustomAdapter<>(
                        activity,
                        R.layout.spinner_dropdown_item,
                        new ArrayList<>(FAVOURITES_MANAGER.getGroups())
                );
        groupNamesAdapter.oneLine = true;
        GROUP_SELECT_SPINNER.setAdapter(groupNamesAdapter);
        // A copy is kept so display() can detect later changes to the groups.
        currentSpinnerGroups = new TreeSet<>(FAVOURITES_MANAGER.getGroups());
    }

    /**
     * Method to check, if product that was just added to favourites exists in recent-searches
     * and than update it's group.
     * @param name - name of product
     * @param groupId - new group id
     */
    private void updateRecentSearches(final String name, final int groupId)
    {
        // The recent list is stored as a JSON array whose elements are JSON objects saved as
        // strings, so each element is parsed a second time. Only the first entry with a matching
        // name is updated.
        final SharedPreferences recentPrefs = Objects.requireNonNull(activity).getSharedPreferences("last10", Context.MODE_PRIVATE);
        final String recentArrayStr = recentPrefs.getString("last10Array", null);
        try {
            JSONArray recentArray = new JSONArray(recentArrayStr);
            for (int i = 0; i < recentArray.length(); i++) {
                JSONObject current = new JSONObject(recentArray.getString(i));
                if (current.get("NAME").equals(name)) {
                    current.put("FAVOURITES_GROUP", groupId);
                    recentArray.put(i, current.toString());
                    // apply() writes the preferences asynchronously.
                    recentPrefs.edit().putString("last10Array", recentArray.toString()).apply();
                    if (recentFragmentInstance != null) recentFragmentInstance.updateRecentProducts();
                    break;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * This converts dp to pixels and truncates the result. For example, 90 dp at density 2.75 is
     * 247.5, which becomes 247 px.
     */
    private int dp(float dpValue) {
        return (int)(dpValue * activity.getResources().getDisplayMetrics().density);
    }

}
