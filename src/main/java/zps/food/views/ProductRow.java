/*
 * Builds one list row in code, showing a product name, a button, four nutrient cells with
 * traffic-light icons and an energy cell. A row is filled either from a JSON string or from
 * explicit values. Both paths write the text through setValuesText and pick the icons through
 * iconAccordingToValue, which reads vkjStatus, isAlcohol, foodTypeId and colorblindMode, so these
 * must be set first. Tapping the name fetches the product by barcode from the web API with Volley,
 * then navigates from the favourites or recent screen to an alcohol or a product info destination.
 * Rows sort by their shown name.
 */
package zps.food.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zps.food.R;
import zps.food.ui.favourites.FavouritesFragmentDirections;
import zps.food.ui.recent.RecentFragmentDirections;
import zps.food.util.ProductValues;

/**
 * Rows compare by their displayed name, so a list of them can be sorted alphabetically; this order
 * is separate from equals.
 */
public class ProductRow extends ConstraintLayout implements Comparable<ProductRow> {

    //VIEWS
    private ImageButton buttonAddOrDelete;
    /**
     * The four nutrient cells show their amount as text with an icon drawn above it; valueEnergy
     * shows kJ and kcal together.
     */
    private TextView productName, valueFat, valueFasat, valueSugar, valueSalt, valueEnergy;

    //FIELDS
    public String barcode;
    /**
     * A zero status makes every nutrient icon grey, whatever the amounts; it is set before any
     * icon is chosen.
     */
    private double vkjStatus;
    /**
     * Read once in init from the default shared preferences; icons already drawn change only when
     * updateIcons runs again.
     */
    public boolean colorblindMode;
    private boolean isAlcohol;
    /**
     * Stays true until setButtonIcoHeart runs; handleResponse uses it to choose between favourites
     * and recent navigation actions.
     */
    private boolean isFavouritesFragment = true;
    /**
     * -1 means the product is in no favourites group; setButtonIcoHeart colours the heart from it.
     */
    public int groupId = -1;
    /**
     * Holds a view id (R.id.button_drink or R.id.button_food in the JSON path), passed to
     * NutrientField.getValueThresholds to select the threshold set.
     */
    private int foodTypeId;
    private static final String TAG = "ProductRowTAG";

    public ProductRow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ProductRow(Context context) {
        super(context);
        init(context);
    }

    public ProductRow(Context context, String productJsonString) {
        super(context);
        init(context);
        updateValues(productJsonString);
    }

    /**
     * vkjStatus and isAlcohol are stored before updateValues because the icon choice there reads
     * them; the second updateValues does not assign isAlcohol itself.
     */
    public ProductRow(Context context,String barcode, int groupId,  String title, int foodTypeId, double totalFat, double fasat, Double chot,
                      double sugar, Double prot, Double fibt, double sol, double vkj, double kcal, double vkjStatus, boolean isBeverage, boolean isAlcohol,
                      boolean hasAlcohol, Double alcohol, boolean hasCaffeine, Double caffeine, boolean hasSweetener) {
        super(context);
        this.vkjStatus = vkjStatus;
        this.isAlcohol = isAlcohol;
        init(context);
        updateValues(barcode, groupId, title,foodTypeId, totalFat, fasat, chot, sugar, prot, fibt, sol, vkj, kcal,
                isBeverage, isAlcohol, hasAlcohol, alcohol, hasCaffeine, caffeine, hasSweetener);
    }

    private void init(Context context) {
        // getContext() here is the context given to super, so it matches the context parameter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        colorblindMode = prefs.getBoolean(getContext().getString(R.string.preferences_colorblind_key), false);

        buttonAddOrDelete = new ImageButton(context);
        productName = new TextView(context);
        valueFat = new TextView(context);
        valueFasat = new TextView(context);
        valueSugar = new TextView(context);
        valueSalt = new TextView(context);
        valueEnergy = new TextView(context);
        View dividerVertical = new View(context);
        View dividerHorizontal = new View(context);

        // Every view gets a generated id because the constraints below refer to views only by id.
        setId(View.generateViewId());
        buttonAddOrDelete.setId(View.generateViewId());
        productName.setId(View.generateViewId());
        valueFat.setId(View.generateViewId());
        valueFasat.setId(View.generateViewId());
        valueSugar.setId(View.generateViewId());
        valueSalt.setId(View.generateViewId());
        valueEnergy.setId(View.generateViewId());
        dividerVertical.setId(View.generateViewId());
        dividerHorizontal.setId(View.generateViewId());

        buttonAddOrDelete.setImageResource(R.drawable.ico_izbrisi_grey);
        buttonAddOrDelete.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null));
        buttonAddOrDelete.setPaddingRelative(dp(10), dp(10), dp(10), dp(10));

        productName.setText(R.string.product_row_view_name_placeholder);
        productName.setTypeface(ResourcesCompat.getFont(context, R.font.roboto));
        productName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        productName.setTextSize(15);
        productName.setGravity(Gravity.CENTER_VERTICAL);

        valueEnergy.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        // Placeholder icons, replaced once updateValues or updateIcons picks the real ones.
        valueFat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ico_nizko, 0, 0);
        valueFasat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ico_nizko, 0, 0);
        valueSugar.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ico_nizko, 0, 0);
        valueSalt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ico_nizko, 0, 0);

        int dividerColor = ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyBorders01, null);
        dividerVertical.setBackgroundColor(dividerColor);
        dividerHorizontal.setBackgroundColor(dividerColor);

        addView(buttonAddOrDelete);
        addView(productName);
        addView(valueFat);
        addView(valueFasat);
        addView(valueSugar);
        addView(valueSalt);
        addView(valueEnergy);
        addView(dividerVertical);
        addView(dividerHorizontal);

        //guideline
        Guideline guideline = new Guideline(context);
        // The guideline sits at half the row width. The name ends at it and the value cells start
        // at it, so the name side and the value side each get half.
        guideline.setId(View.generateViewId());
        addView(guideline);
        guideline.setGuidelinePercent(0.5f);
        ((LayoutParams) guideline.getLayoutParams()).orientation = LayoutParams.VERTICAL;

        //constraintSet --> attaches productName and valueFat to the guideline
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning must follow the addView calls so the set knows every child. applyTo writes into
        // the children's layout params, which the code below then edits further.
        constraintSet.clone(this);
        constraintSet.connect(productName.getId(), ConstraintSet.END, guideline.getId(), ConstraintSet.END);
        constraintSet.connect(valueFat.getId(), ConstraintSet.START, guideline.getId(), ConstraintSet.END);
        constraintSet.applyTo(this);

        //ADD OR DELETE BUTTON
        ConstraintLayout.LayoutParams buttonAddOrDeleteParams = (LayoutParams) buttonAddOrDelete.getLayoutParams();
        //PRODUCT NAME TV
        ConstraintLayout.LayoutParams productNameParams = (LayoutParams) productName.getLayoutParams();

        // The button and the name form a weighted chain of 1 to 4 across the left half, so the
        // name gets four fifths of the width left after margins.
        buttonAddOrDeleteParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonAddOrDeleteParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonAddOrDeleteParams.startToStart = getId();
        buttonAddOrDeleteParams.endToStart = productName.getId();
        buttonAddOrDeleteParams.topToTop = getId();
        buttonAddOrDeleteParams.bottomToBottom = getId();
        buttonAddOrDeleteParams.verticalBias = 0;
        buttonAddOrDeleteParams.topMargin = dp(12);
        buttonAddOrDeleteParams.bottomMargin = dp(12);
        buttonAddOrDeleteParams.horizontalWeight = 1;

        // A size of 0 means match constraints, which lets the chain weight decide the width and
        // the top and bottom constraints decide the height.
        productNameParams.width = 0;
        productNameParams.height = 0;
        productNameParams.startToEnd = buttonAddOrDelete.getId();
        productNameParams.topToTop = getId();
        productNameParams.bottomToBottom = getId();
        productNameParams.verticalBias = 0;
        productNameParams.setMarginEnd(dp(20));
        productNameParams.verticalBias = 0;
        productNameParams.horizontalWeight = 4;

        //VALUES
        for (TextView tv : new TextView[]{valueFat, valueFasat, valueSugar, valueSalt, valueEnergy}) {
            tv.setPaddingRelative(0, dp(10), 0, 0);
            tv.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null));
            tv.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            tv.setTextSize(15);
            tv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto));
            tv.setText(R.string.product_row_view_value_placeholder);
            // Text is transparent, so only the icons show until exposeNutrient makes one cell's
            // text grey.
            tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null));
            tv.setSingleLine(true);
        }

        //ENERGY TV
        valueEnergy.setText(R.string.product_row_view_energy_placeholder);
        // The energy cell overrides the shared settings: small grey text on a grey background,
        // allowed to wrap so "kJ / kcal" fits.
        valueEnergy.setTextSize(9);
        valueEnergy.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyBackground, null));
        valueEnergy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        valueEnergy.setSingleLine(false);

        //VALUES
        LayoutParams valueFatParams = (LayoutParams) valueFat.getLayoutParams();
        LayoutParams valueFasatParams = (LayoutParams) valueFasat.getLayoutParams();
        LayoutParams valueSugarParams = (LayoutParams) valueSugar.getLayoutParams();
        LayoutParams valueSaltParams = (LayoutParams) valueSalt.getLayoutParams();
        LayoutParams valueEnergyParams = (LayoutParams) valueEnergy.getLayoutParams();

        // Each of the five cells has weight 1 and width 0, so the chain built below gives each one
        // fifth of the right half.
        for (LayoutParams params : new LayoutParams[]{valueFatParams, valueFasatParams, valueSugarParams, valueSaltParams, valueEnergyParams}) {
            params.horizontalWeight = 1;
            params.height = 0;
            params.width = 0;
            params.verticalBias = 0;
            params.topToTop = getId();
            params.bottomToBottom = getId();
        }

        // The start of valueFat is already tied to the guideline by the constraint set above, so
        // only its end is set here.
        valueFatParams.endToStart = valueFasat.getId();

        valueFasatParams.startToEnd = valueFat.getId();
        valueFasatParams.endToStart = valueSugar.getId();

        valueSugarParams.startToEnd = valueFasat.getId();
        valueSugarParams.endToStart = valueSalt.getId();

        valueSaltParams.startToEnd = valueSugar.getId();
        valueSaltParams.endToStart = valueEnergy.getId();

        valueEnergyParams.startToEnd = valueSalt.getId();
        valueEnergyParams.endToEnd = getId();

        //DIVIDERS
        ConstraintLayout.LayoutParams dividerVerticalParams = (LayoutParams) dividerVertical.getLayoutParams();
        ConstraintLayout.LayoutParams dividerHorizontalParams = (LayoutParams) dividerHorizontal.getLayoutParams();

        dividerVerticalParams.startToStart = getId();
        dividerVerticalParams.endToEnd = getId();
        dividerVerticalParams.topToTop = getId();
        dividerVerticalParams.bottomToBottom = getId();
        // Constrained to both row edges with a fixed 1dp width, the vertical divider is centred,
        // and height 0 stretches it from top to bottom.
        dividerVerticalParams.width = dp(1);
        dividerVerticalParams.height = 0;

        dividerHorizontalParams.startToStart = getId();
        dividerHorizontalParams.endToEnd = getId();
        // Only the bottom is constrained, so the horizontal divider is a 1dp line along the row's
        // lower edge.
        dividerHorizontalParams.bottomToBottom = getId();
        dividerHorizontalParams.height = dp(1);
        dividerHorizontalParams.width = LayoutParams.MATCH_PARENT;
    }

    /**
     * Alcohol, a zero vkjStatus or a negative amount (the -1 marker for a missing value) all give
     * the grey icon before any threshold is read. Colorblind mode picks the ico_ icon set,
     * otherwise the _normal set.
     */
    private int iconAccordingToValue(double value, NutrientField.FieldType type) {
        final int LOW;
        final int MEDIUM;
        final int HIGH;
        if (isAlcohol || vkjStatus == 0 || value < 0) return R.drawable.ico_sivo;
        else if (colorblindMode) {
            LOW = R.drawable.ico_nizko;
            MEDIUM = R.drawable.ico_srednje;
            HIGH = R.drawable.ico_visoko;
        } else {
            LOW = R.drawable.nizko_normal;
            MEDIUM = R.drawable.srednje_normal;
            HIGH = R.drawable.visoko_normal;
        }
        // Index 0 is the lower threshold and index 1 the upper one, chosen for this row's food
        // type and the nutrient.
        float[] thresholds = NutrientField.getValueThresholds(getContext(), foodTypeId, type);
        float lowerThreshold = thresholds[0], upperThreshold = thresholds[1];
        // Values equal to either threshold count as MEDIUM. With thresholds 5 and 20: 4.9 is LOW,
        // 5 and 20 are MEDIUM, 20.1 is HIGH. The value is compared as a float, like the thresholds,
        // so that 0.3 equals the 0.3 threshold.
        return ((float) value > upperThreshold) ? HIGH : ((float) value < lowerThreshold) ? LOW : MEDIUM;
    }

    /**
     * Gson parses every JSON number in an Object map as a Double, which is why the numbers are
     * cast to Double or double. A FAVOURITES_GROUP of 3.0 is rounded to the int 3.
     */
    private void updateValues(String productJsonString) {
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        HashMap<String, Object> dataMap = new Gson().fromJson(productJsonString, type);
        // The COMPONENTS value is turned back into a string and parsed again to get the nutrient
        // map. requireNonNull makes a missing COMPONENTS, FAVOURITES_GROUP, VKJ_STATUS, IS_ALCOHOL
        // or IS_DRINK key throw.
        String components = Objects.requireNonNull(dataMap.get("COMPONENTS")).toString();
        HashMap<String, Object> nutrientData = new Gson().fromJson(components, type);
        String productNameString = (String) dataMap.get("NAME");
        barcode = (String) dataMap.get("BARCODE");
        groupId = (int)Math.round((Double) Objects.requireNonNull(dataMap.get("FAVOURITES_GROUP")));
        vkjStatus = ((double) Objects.requireNonNull(dataMap.get("VKJ_STATUS")));
        isAlcohol = (boolean) Objects.requireNonNull(dataMap.get("IS_ALCOHOL"));
        boolean isBeverage = (boolean) Objects.requireNonNull(dataMap.get("IS_DRINK"));
        // foodTypeId must be set here, before the icon calls below read it for the thresholds.
        foodTypeId = isBeverage ? R.id.button_drink : R.id.button_food;

        final double DEFAULT_VALUE = 0;

        // A missing energy key shows as 0. A missing nutrient key becomes -1, which setValuesText
        // shows as "/" and iconAccordingToValue marks grey: with no SUGAR key, the sugar cell
        // reads "/" with ico_sivo.
        double vkj = (nutrientData.get("ENERA") == null) ? DEFAULT_VALUE : Objects.requireNonNull((double) nutrientData.get("ENERA"));
        double kcal = (nutrientData.get("ENERACAL") == null) ? DEFAULT_VALUE : Objects.requireNonNull((double) nutrientData.get("ENERACAL"));
        double valueFatDouble = (nutrientData.get("FAT") == null) ? -1 : Objects.requireNonNull((double) nutrientData.get("FAT"));
        double valueFasatDouble = (nutrientData.get("FASAT") == null) ? -1 : Objects.requireNonNull((double) nutrientData.get("FASAT"));
        double valueSugarDouble = (nutrientData.get("SUGAR") == null) ? -1 : Objects.requireNonNull((double) nutrientData.get("SUGAR"));
        // Salt is read from the NA key.
        double valueSaltDouble = (nutrientData.get("NA") == null) ? -1 : Objects.requireNonNull((double) nutrientData.get("NA"));

        setValuesText(vkj, kcal, valueFatDouble, valueFasatDouble, valueSugarDouble, valueSaltDouble);

        valueFat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(valueFatDouble, NutrientField.FieldType.FAT), 0, 0);
        valueFasat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(valueFasatDouble, NutrientField.FieldType.FASAT), 0, 0);
        valueSugar.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(valueSugarDouble, NutrientField.FieldType.SUGAR), 0, 0);
        valueSalt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(valueSaltDouble, NutrientField.FieldType.SALT), 0, 0);

        productName.setText(productNameString);
    }

    /**
     * Stores the barcode, group and food type, then follows the same text, icon and name steps as
     * the JSON path.
     */
    private void updateValues(String barcode, int groupId, String title,int foodTypeId, double totalFat,
                              double fasat, Double chot, double sugar, Double prot, Double fibt, double sol, double vkj, double kcal, boolean isBeverage, boolean isAlcohol,
                              boolean hasAlcohol, Double alcohol, boolean hasCaffeine, Double caffeine, boolean hasSweetener) {
        this.groupId = groupId;
        this.barcode = barcode;
        this.foodTypeId = foodTypeId;
        setValuesText(vkj, kcal, totalFat, fasat, sugar, sol);
        valueFat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(totalFat, NutrientField.FieldType.FAT), 0, 0);
        valueFasat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(fasat, NutrientField.FieldType.FASAT), 0, 0);
        valueSugar.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(sugar, NutrientField.FieldType.SUGAR), 0, 0);
        valueSalt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(sol, NutrientField.FieldType.SALT), 0, 0);
        productName.setText(title);
    }

    private void setValuesText(double vkj, double kcal, double totalFat, double fasat, double sugar, double sol) {
        // "###.#" keeps at most one decimal and drops a trailing zero: 12.0 prints "12" and 3.25
        // prints "3.2" (DecimalFormat rounds half-even by default). The decimal separator follows
        // the default locale, so it may be a comma, which updateIcons undoes.
        DecimalFormat formatter = new DecimalFormat("###.#");
        DecimalFormat formatterGrams = new DecimalFormat("###.#g");
        valueEnergy.setText(String.format("%s / %s", formatter.format(vkj), formatter.format(kcal)));
        // Any negative amount, such as the -1 missing marker, prints "/" instead of a number.
        if (totalFat >= 0) valueFat.setText(formatterGrams.format(totalFat));
        else valueFat.setText("/");
        if (fasat >= 0) valueFasat.setText(formatterGrams.format(fasat));
        else valueFasat.setText("/");
        if (sugar >= 0) valueSugar.setText(formatterGrams.format(sugar));
        else valueSugar.setText("/");
        if (sol >= 0) valueSalt.setText(formatterGrams.format(sol));
        else valueSalt.setText("/");
    }

    //recomputes the icons from the displayed values ("/" counts as missing)
    public void updateIcons() {
        // Reverses setValuesText so icons can be recomputed without the original numbers: "12,5g"
        // becomes 12.5, and "/" becomes -1, which gives the grey icon.
        double fatD = Double.parseDouble(valueFat.getText().toString().replace("g", "").replace("/", "-1").replace(",", "."));
        double fasatD = Double.parseDouble(valueFasat.getText().toString().replace("g", "").replace("/", "-1").replace(",", "."));
        double sugarD = Double.parseDouble(valueSugar.getText().toString().replace("g", "").replace("/", "-1").replace(",", "."));
        double saltD = Double.parseDouble(valueSalt.getText().toString().replace("g", "").replace("/", "-1").replace(",", "."));
        valueFat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(fatD, NutrientField.FieldType.FAT), 0, 0);
        valueFasat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(fasatD, NutrientField.FieldType.FASAT), 0, 0);
        valueSugar.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(sugarD, NutrientField.FieldType.SUGAR), 0, 0);
        valueSalt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconAccordingToValue(saltD, NutrientField.FieldType.SALT), 0, 0);
    }

    /**
     * Every call first resets all four cells to visible with transparent text. A null type, or one
     * outside the four handled here, leaves that reset state.
     */
    public void exposeNutrient(NutrientField.FieldType nutrientFieldType) {
        for (TextView tv : new TextView[]{valueFat, valueFasat, valueSugar, valueSalt}) {
            tv.setAlpha(1);
            tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null));
        }
        TextView selectedField = null;
        if (nutrientFieldType != null) {
            switch (nutrientFieldType) {
                case FAT:
                    selectedField = valueFat;
                    break;
                case FASAT:
                    selectedField = valueFasat;
                    break;
                case SUGAR:
                    selectedField = valueSugar;
                    break;
                case SALT:
                    selectedField = valueSalt;
            }
        }

        // With a match, the other three cells are hidden entirely and only the chosen cell shows
        // its amount, in grey.
        if (selectedField != null) {
            for (TextView tv : new TextView[]{valueFat, valueFasat, valueSugar, valueSalt}) {
                tv.setAlpha(0);
            }
            selectedField.setAlpha(1);
            selectedField.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        }
    }

    private int dp(int i) {
        // Converts dp to pixels and truncates: at density 2.75, dp(10) is 27.5, cast down to 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
    }

    @Override  //for sorting
    public int compareTo(ProductRow o) {
        // String.compareTo orders by UTF-16 code and is case sensitive, so "Zebra" sorts before
        // "apple".
        return productName.getText().toString().compareTo(o.productName.getText().toString());
    }

    public ImageButton getButtonAddOrDelete() {
        return buttonAddOrDelete;
    }

    public void setButtonIcoHeart() {
        // Marks the row as outside the favourites screen, so a tap navigates with the recent
        // screen's actions. The heart is blue when the row is in a group.
        isFavouritesFragment = false;
        buttonAddOrDelete.setImageResource(groupId != -1 ? R.drawable.ico_favorite_blue : R.drawable.ico_favorite_black);
    }

    /**
     * Static, so all rows share it: the local-item toast shows at most once every 2000 ms across
     * the whole list.
     */
    private static long timestamp;

    /**
     * The listener keeps a reference to the fragment for as long as the name view holds it.
     */
    public void applyClickListener(Fragment f) {
        productName.setOnClickListener(view -> {
            openProductInfo(f);
        });
    }

    public String getProductName() {
        return productName.getText().toString();
    }

    private void openProductInfo(Fragment f) {
        // barcode must not be null here, or equals throws; an empty barcode stops the tap before
        // any network request.
        if (barcode.equals("")) { // local item (doesn't have a barcode, thus it is not clickable)
            if (System.currentTimeMillis() - timestamp > 2000) {
                timestamp = System.currentTimeMillis();
                Toast.makeText(getContext(), getResources().getString(R.string.toast_local_item), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The query is built from the base URL resource, "search/?code=" and the raw barcode.
        String productUrl = getResources().getString(R.string.api_url_base) + "search/?code=" + barcode;
        if (!hasNetwork())
            Toast.makeText(getContext(), getResources().getString(R.string.dialogErrorContentNetwork), Toast.LENGTH_SHORT).show();
        else {
            // Name taps are disabled while a request is out, so repeated taps don't queue more
            // requests; a failed or empty answer enables them again. The queue stops once answered.
            productName.setClickable(false);
            // Each tap creates its own queue, which either callback stops after the single request
            // is answered.
            RequestQueue queue = Volley.newRequestQueue(getContext());

            JsonArrayRequest getRequest = new JsonArrayRequest
                    (Request.Method.GET, productUrl, null,
                            response -> {
                                queue.stop();
                                handleResponse(response, f);
                            },
                            error -> {
                                queue.stop();
                                productName.setClickable(true);
                                Toast.makeText(getContext(), getResources().getString(R.string.dialogErrorGeneral), Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "getRequest: ERROR: " + error);
                            }) {

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Authorization", "Bearer YOUR_API_TOKEN");
                            return headers;
                        }
                    };
            queue.add(getRequest);
        }
    }

    /**
     * Runs on Volley's response callback. Name taps stay disabled on the successful path, since it
     * navigates away.
     */
    private void handleResponse(JSONArray response, Fragment f) {

        Log.d(TAG, "onResponse: " + response.toString());
        Log.d(TAG, "onResponse: len: " + response.length());

        boolean isAlcohol;
        try {
            // Only the first result is used. An empty array or a first element that is no object
            // throws JSONException, which is caught: nothing navigates, a toast tells of the error
            // and the name can be tapped again.
            JSONObject product = response.getJSONObject(0);

            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            HashMap<String, Object> dataMap = new Gson().fromJson(product.toString(), type);

            Log.e(TAG, "handleResponse: " + dataMap.toString());

            Boolean isAlcoholBoolean = (Boolean) dataMap.get("IS_ALCOHOL");
            Boolean isDrinkBoolean = (Boolean) dataMap.get("IS_DRINK");
            // The alcohol destination is chosen only when both IS_ALCOHOL and IS_DRINK are true; a
            // missing key counts as false.
            isAlcohol = (isAlcoholBoolean != null) && isAlcoholBoolean && isDrinkBoolean != null && isDrinkBoolean;
            // ProductValues is built before the fragment check, so a JSONException from it is also
            // handled by the catch below.
            ProductValues productValues = new ProductValues(product, barcode, groupId);
            // The page was left before the answer came (its fragment is removed, or its view gone):
            // there is nothing to navigate from.
            if (!f.isAdded() || f.getView() == null) return;
            // The controller is found from the fragment's own view, which the check above has made
            // sure exists.
            NavController navController = Navigation.findNavController(f.requireView());

            // Four routes: favourites or recent source, crossed with alcohol or product info
            // destination.
            if (isFavouritesFragment && isAlcohol) {
                navController.navigate(FavouritesFragmentDirections.actionNavigationFavouritesToNavigationAlcohol(productValues));
            } else if (isFavouritesFragment) {
                navController.navigate(FavouritesFragmentDirections.actionNavigationFavouritesToNavigationProductInfo(productValues));
            } else if (isAlcohol) {
                navController.navigate(RecentFragmentDirections.actionNavigationRecentToNavigationAlcohol(productValues));
            } else {
                navController.navigate(RecentFragmentDirections.actionNavigationRecentToNavigationProductInfo(productValues));
            }
        } catch (JSONException ignored) {
            // Taps are enabled again only on failure, matching the error callback.
            productName.setClickable(true);
            Toast.makeText(getContext(), getResources().getString(R.string.dialogErrorGeneral), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when the active network reports internet capability; with no active
     * network, getNetworkCapabilities gets null and returns null, giving false.
     */
    private boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else return false;

    }

}
