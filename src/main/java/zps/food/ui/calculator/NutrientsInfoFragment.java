/*
 * Shows one nutrient at a time (fat, saturated fat, sugar or salt): a scoreboard with three
 * threshold labels and a marker placed by the product's value, plus a title, icon and description.
 * onCreateView binds the views and click handlers, picks which top row to show, then calls
 * updateDisplayedData, which redraws everything for the current nutrientType and places the marker
 * last. nutrientType is shared state: the back and forward buttons step it through FAT, FASAT,
 * SUGAR, SALT and redraw, and the description link opens a URL chosen from it. The setters only
 * change fields, so their values appear at the next redraw (in onCreateView or on a navigation
 * click).
 */
package zps.food.ui.calculator;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import zps.food.R;
import zps.food.views.NutrientField;

public class NutrientsInfoFragment extends Fragment implements View.OnClickListener{

    /**
     * True only with the three-argument constructor; it selects the top row with the product name
     * and type icon instead of the plain back-button row.
     */
    private boolean altRow;
    /**
     * Only compared with R.id.button_food; any other id counts as a drink, both for the top-row
     * icon and for the threshold labels.
     */
    private int foodTypeId;
    /**
     * Stays null with the no-argument constructor, yet updateValueIndicator reads it, so
     * setNutrientValues must be called before the view is created.
     */
    private HashMap<NutrientField.FieldType, Double> nutrientValues;
    private NutrientField.FieldType nutrientType;
    private String productNameStr;

    private ImageView backgroundHolder;
    private TextView textGood, textNeutral, textBad;
    private ImageView valueIndicator;
    private View valuesBorder;
    private ConstraintLayout scoreContainer;

    private TextView titleTextView;
    private TextView descTextView;
    private ImageButton buttonBack, buttonForward;

    /**
     * Food mode with the plain back row, starting on fat.
     */
    public NutrientsInfoFragment(){
        foodTypeId = R.id.button_food;
        altRow = false;
        nutrientType = NutrientField.FieldType.FAT;
    }
    public NutrientsInfoFragment(String product_name, int food_type, HashMap<NutrientField.FieldType, Double> values){
        altRow = true;
        nutrientType = NutrientField.FieldType.FAT;
        productNameStr = product_name;
        foodTypeId = food_type;
        nutrientValues = values;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nutrients_info, container, false);

        //set onClick listeners for back buttons
        TextView backButton = view.findViewById(R.id.back_button);
        ImageButton altBackButton = view.findViewById(R.id.alt_back_button);
        backButton.setOnClickListener(this);
        altBackButton.setOnClickListener(this);

        //get views of background and text fields for changing colours/text
        backgroundHolder = view.findViewById(R.id.scoreboard_bckg);
        textGood = view.findViewById(R.id.value_text_good);
        textNeutral = view.findViewById(R.id.value_text_neutral);
        textBad = view.findViewById(R.id.value_text_bad);
        valueIndicator = view.findViewById(R.id.value_indicator);
        valuesBorder = view.findViewById(R.id.values_border);
        scoreContainer = view.findViewById(R.id.scoreboard_container);

        //views for description panel
        titleTextView = view.findViewById(R.id.nutrient_desc_title);
        descTextView = view.findViewById(R.id.nutrient_desc_text);
        buttonBack = view.findViewById(R.id.nutrient_desc_back);
        buttonForward = view.findViewById(R.id.nutrient_desc_forward);
        //set onClick listeners for navigation buttons and the description link
        TextView descUrl = view.findViewById(R.id.desc_url);
        buttonBack.setOnClickListener(this);
        buttonForward.setOnClickListener(this);
        descUrl.setOnClickListener(this);

        //get the views that need to be set visible for alternate usage of fragment
        TableRow backButtonRow = view.findViewById(R.id.back_button_container);
        ConstraintLayout altBackButtonRow = view.findViewById(R.id.nutrients_info_alt_top_row);
        // In alternate mode, child 0 of the top row must be an ImageView, because it is cast to
        // one to swap in the drink icon.
        if(altRow){
            if(foodTypeId != R.id.button_food){
                ImageView typeIco = (ImageView) altBackButtonRow.getChildAt(0);
                typeIco.setImageResource(R.drawable.ico_drink);
            }
            altBackButtonRow.setVisibility(View.VISIBLE);
            backButtonRow.setVisibility(View.INVISIBLE);

            TextView productName = view.findViewById(R.id.nutrients_info_product_name);
            productName.setText(productNameStr);
        }else{
            backButtonRow.setVisibility(View.VISIBLE);
            altBackButtonRow.setVisibility(View.INVISIBLE);
        }

        // Has to follow all the findViewById calls, since it writes into the view fields assigned
        // above.
        updateDisplayedData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
            // Both back controls, whichever top row is visible, pop through the activity's back
            // handling.
            case R.id.alt_back_button:
                requireActivity().onBackPressed();
                break;
            case R.id.nutrient_desc_back:
            case R.id.nutrient_desc_forward:
                onNavigationButtonsClicked(v.getId());
                break;
            case R.id.desc_url:
                // The address depends on the nutrient shown at the moment of the click.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getDescUrl()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the background drawable from nutrientType; for an enum value with no case, resource
     * stays -1.
     */
    private void changeBackground(ImageView bcground){
        int resource = -1;
        switch (nutrientType){
            case FAT:
                resource = R.drawable.bckg_fat;
                break;
            case FASAT:
                resource = R.drawable.bckg_fasat;
                break;
            case SUGAR:
                resource = R.drawable.bckg_sugar;
                break;
            case SALT:
                resource = R.drawable.bckg_salt;
                break;
            default:
                break;
        }
        bcground.setImageResource(resource);
    }

    /**
     * Does not redraw; the new values appear at the next updateDisplayedData call.
     */
    public void setNutrientValues(int foodTypeId, NutrientField.FieldType nutrientType, HashMap<NutrientField.FieldType, Double> values){
        this.foodTypeId = foodTypeId;
        this.nutrientType = nutrientType;
        this.nutrientValues = values;
    }

    public void setNutrientType(NutrientField.FieldType nutrientType){
        this.nutrientType = nutrientType;
    }

    /**
     * Places the marker by vertical bias, with the scale split into thirds. A value missing from
     * the map becomes -1, and any value of -1 or less hides the marker and its border and returns
     * before the layout is touched.
     */
    private void updateValueIndicator(){
        Double valueHere = nutrientValues.get(this.nutrientType);
        valueHere = (valueHere != null)? valueHere : -1;

        float[] thresholds = NutrientField.getValueThresholds(getContext(), this.foodTypeId, this.nutrientType);
        float biasVal = 0;
        if(valueHere <= -1){
            valuesBorder.setVisibility(View.INVISIBLE);
            valueIndicator.setVisibility(View.INVISIBLE);
            return;
        }else{
            valuesBorder.setVisibility(View.VISIBLE);
            valueIndicator.setVisibility(View.VISIBLE);
            if(valueHere < thresholds[0])
                biasVal += (float)((0/3f) + (valueHere / thresholds[0])*(1/3f));
            else{
                // Each threshold at or below the value adds a full third; the value then adds a
                // partial third inside the band it falls in. For example, thresholds {3, 17.5} and
                // value 10 give 1/3 + (7/14.5)/3 ≈ 0.494. Any value at or above the last threshold
                // gets length/3, which is 2/3 with two thresholds.
                biasVal = 1/3f;
                for(int i=1; i<thresholds.length; i++) {
                    if (valueHere < thresholds[i]) {
                        // position inside the band between the previous and the current threshold
                        biasVal = biasVal + (float)(((valueHere - thresholds[i-1]) / (thresholds[i] - thresholds[i-1]) * (1/3f)));
                        break;
                    }
                    biasVal = biasVal + 1/3f;
                }
            }
        }

        // Clones the container's current constraints, changes only the marker's vertical bias (0
        // is top, 1 is bottom) and applies them back.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(scoreContainer);
        constraintSet.setVerticalBias(valueIndicator.getId(), biasVal);
        constraintSet.applyTo(scoreContainer);
    }

    /**
     * Refreshes the whole panel for nutrientType. The back arrow is hidden on FAT and the forward
     * arrow on SALT, so navigation never runs off either end of the order.
     */
    private void updateDisplayedData(){
        String title;
        Drawable titleIcon;
        String desc;

        int resourceTitle = 0;
        int resourceImage = 0;
        int resourceDesc = 0;

        switch (nutrientType){
            case FAT:
                buttonBack.setVisibility(View.INVISIBLE);
                buttonForward.setVisibility(View.VISIBLE);

                resourceTitle = R.string.calc_fat_str;
                resourceImage = R.drawable.ico_fat_black;
                resourceDesc = R.string.info_desc_fat;

                break;
            case FASAT:
                buttonBack.setVisibility(View.VISIBLE);
                buttonForward.setVisibility(View.VISIBLE);

                resourceTitle = R.string.calc_fasat_str;
                resourceImage = R.drawable.ico_fasat_black;
                resourceDesc = R.string.info_desc_fasat;
                break;
            case SUGAR:
                buttonBack.setVisibility(View.VISIBLE);
                buttonForward.setVisibility(View.VISIBLE);

                resourceTitle = R.string.calc_sugar_str;
                resourceImage = R.drawable.ico_sugar_black;
                resourceDesc = R.string.info_desc_sugar;
                break;
            case SALT:
                buttonBack.setVisibility(View.VISIBLE);
                buttonForward.setVisibility(View.INVISIBLE);

                resourceTitle = R.string.calc_salt_str;
                resourceImage = R.drawable.ico_salt_black;
                resourceDesc = R.string.info_desc_salt;
                break;
            default:
                break;
        }

        // The labels and background depend on both nutrientType and foodTypeId.
        String[] threshStrArr = getThresholdStrings();
        textGood.setText(threshStrArr[0]);
        textNeutral.setText(threshStrArr[1]);
        textBad.setText(threshStrArr[2]);
        changeBackground(backgroundHolder);

        title = getResources().getString(resourceTitle);
        titleIcon = ResourcesCompat.getDrawable(getResources(), resourceImage, null);
        desc = getResources().getString(resourceDesc);

        titleTextView.setText(title);
        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(titleIcon, null, null,null);
        descTextView.setText(desc);

        // Runs last, after the texts are set, and may return early and hide the marker when there
        // is no value.
        updateValueIndicator();
    }

    /**
     * Moves nutrientType one step in the order FAT, FASAT, SUGAR, SALT. Back on FAT and forward on
     * SALT leave it unchanged, and so does any enum value with no case, but every click still
     * redraws.
     */
    private void onNavigationButtonsClicked(int id){
        boolean leftClick = false;
        if(id == R.id.nutrient_desc_back)
            leftClick = true;

        switch (nutrientType){
            case FAT:
                nutrientType = !leftClick? NutrientField.FieldType.FASAT: NutrientField.FieldType.FAT;
                break;
            case FASAT:
                nutrientType = !leftClick? NutrientField.FieldType.SUGAR: NutrientField.FieldType.FAT;
                break;
            case SUGAR:
                nutrientType = !leftClick? NutrientField.FieldType.SALT: NutrientField.FieldType.FASAT;
                break;
            case SALT:
                nutrientType = !leftClick? NutrientField.FieldType.SALT: NutrientField.FieldType.SUGAR;
                break;
        }

        updateDisplayedData();
    }

    /**
     * FAT and FASAT share one link; the other two nutrients have their own.
     */
    private String getDescUrl(){
        int strId = -1;
        switch (nutrientType){
            case FAT:
            case FASAT:
                strId = R.string.url_fat;
                break;
            case SUGAR:
                strId = R.string.url_sugar;
                break;
            case SALT:
                strId = R.string.url_salt;
                break;
            default:
                break;
        }
        return getResources().getString(strId);
    }

    /**
     * Returns the good, neutral and bad labels from a string-array resource picked by nutrient and
     * by food or drink. Each such array needs at least three entries.
     */
    private String[] getThresholdStrings(){
        String[] strArr = new String[3];

        boolean isFood = foodTypeId==R.id.button_food;

        int arrId = -1;

        switch (nutrientType){
            case FAT:
                arrId = isFood? R.array.fat_thresh_food_str:R.array.fat_thresh_drink_str ;
                break;
            case FASAT:
                arrId = isFood? R.array.fasat_thresh_food_str:R.array.fasat_thresh_drink_str ;
                break;
            case SUGAR:
                arrId = isFood? R.array.sugar_thresh_food_str:R.array.sugar_thresh_drink_str ;
                break;
            case SALT:
                arrId = isFood? R.array.salt_thresh_food_str:R.array.salt_thresh_drink_str ;
                break;
            default:
                break;
        }

        TypedArray thresholdArray = getResources().obtainTypedArray(arrId);
        strArr[0] = thresholdArray.getString(0);
        strArr[1] = thresholdArray.getString(1);
        strArr[2] = thresholdArray.getString(2);
        // Frees the TypedArray once the three strings have been copied out.
        thresholdArray.recycle();

        return strArr;
    }
}
