/*
 * Calculator screen where the user enters energy, fat, saturated fat, sugar and salt into five
 * NutrientField views, switches between food and drink, and opens a NutrientsInfoFragment for a
 * nutrient. The fragment itself is the listener for the buttons, the field containers and their
 * inputs. Focus changes, the Done action and each field's button all lead to onInputButtonClicked.
 * That method either opens a field for editing or commits its value, resetting the field when the
 * value is refused, and then recolours the four border views. checkedButtonId holds the food or
 * drink mode, which is passed to the fields, to the info screen and to getValues. While the screen
 * is open, MainActivity shows its add-favourite button and hides its camera button.
 */
package zps.food.ui.calculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Objects;

import zps.food.MainActivity;
import zps.food.R;
import zps.food.views.NutrientField;

public class CalculatorFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Tinted in place with mutate() in switchFoodButtons each time the mode changes.
     */
    private Drawable icoFood;
    private Drawable icoDrink;

    private TextView buttonFood;
    private TextView buttonDrink;

    private NutrientField fieldEnergy;
    private NutrientField fieldFat;
    private NutrientField fieldFasat;
    private NutrientField fieldSugar;
    private NutrientField fieldSalt;

    /**
     * Separators between the four nutrient fields; each one is lit only when both fields it
     * touches hold a value (see updateBorderColors).
     */
    private View borderWest;
    private View borderEast;
    private View borderNorth;
    private View borderSouth;

    /**
     * The screen starts in food mode, which matches the initial tinting below, where only the
     * drink icon is dimmed.
     */
    private int checkedButtonId = R.id.button_food;

    public CalculatorFragment() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_calculator, container, false);

        Resources resources = getResources();
        icoFood = ResourcesCompat.getDrawable(resources, R.drawable.ico_food, null);
        icoDrink = ResourcesCompat.getDrawable(resources, R.drawable.ico_drink, null);

        buttonFood = root.findViewById(R.id.button_food);
        buttonDrink = root.findViewById(R.id.button_drink);

        fieldEnergy = root.findViewById(R.id.layout_field_energy);
        fieldFat = root.findViewById(R.id.layout_field_fat);
        fieldFasat = root.findViewById(R.id.layout_field_fasat);
        fieldSugar = root.findViewById(R.id.layout_field_sugar);
        fieldSalt = root.findViewById(R.id.layout_field_salt);
        // The type is set right after lookup, so each field knows which nutrient it holds before
        // any listener can fire.
        fieldEnergy.setFieldType(NutrientField.FieldType.ENERGY);
        fieldFat.setFieldType(NutrientField.FieldType.FAT);
        fieldFasat.setFieldType(NutrientField.FieldType.FASAT);
        fieldSugar.setFieldType(NutrientField.FieldType.SUGAR);
        fieldSalt.setFieldType(NutrientField.FieldType.SALT);

        borderWest = root.findViewById(R.id.nutrients_border_west);
        borderEast = root.findViewById(R.id.nutrients_border_east);
        borderNorth = root.findViewById(R.id.nutrients_border_north);
        borderSouth = root.findViewById(R.id.nutrients_border_south);

        //set click listeners for buttons
        buttonFood.setOnClickListener(this);
        buttonDrink.setOnClickListener(this);

        // Energy is wired here too, so its button and input work, but onClick has no branch for a
        // click on its container, so energy never opens the info screen.
        NutrientField[] fields = {fieldEnergy, fieldFat, fieldFasat, fieldSalt, fieldSugar};
        for (NutrientField field : fields) {
            field.setOnClickListener(this);
            field.getFieldButton().setOnClickListener(this);
            field.getFieldInput().setOnClickListener(this);
            // Focus landing on a container is turned into a click, so moving focus onto a nutrient
            // container opens its info screen just like a tap.
            field.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) view.performClick();
            });
            // Focus changes on the input go to onFocusChange, which starts editing when the input
            // gains focus and commits the value when it loses it.
            field.getFieldInput().setOnFocusChangeListener(this);
            field.getFieldInput().setOnEditorActionListener(this);
        }

        // The drink button starts in the dimmed state; mutate() keeps this tint from reaching
        // other users of the same drawable.
        Drawable drinkIco = ResourcesCompat.getDrawable(resources, R.drawable.ico_drink, null);
        int colorDrink = ResourcesCompat.getColor(resources, R.color.vkjColorBlackOpacity02, null);
        Objects.requireNonNull(drinkIco).mutate().setColorFilter(colorDrink, PorterDuff.Mode.SRC_IN);
        buttonDrink.setCompoundDrawablesWithIntrinsicBounds(drinkIco, null, null, null);

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.mButtonAddFavourite.setVisibility(View.VISIBLE);
        mainActivity.mButtonCamera.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_food) switchFoodButtons(buttonFood, buttonDrink, icoFood, icoDrink);
        else if (id == R.id.button_drink)
            switchFoodButtons(buttonDrink, buttonFood, icoDrink, icoFood);
        else if (id == R.id.layout_field_fat || id == R.id.layout_field_fasat || id == R.id.layout_field_sugar || id == R.id.layout_field_salt) {
            // The cast relies on these ids belonging to NutrientField containers; the view here is
            // the container itself, not its input.
            openInfoFragment((NutrientField) view);
        } else if (id == R.id.field_button_energy) onInputButtonClicked(fieldEnergy);
        else if (id == R.id.field_button_fat) onInputButtonClicked(fieldFat);
        else if (id == R.id.field_button_fasat) onInputButtonClicked(fieldFasat);
        else if (id == R.id.field_button_sugar) onInputButtonClicked(fieldSugar);
        else if (id == R.id.field_button_salt) onInputButtonClicked(fieldSalt);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
        // The Done key behaves like the field's button. Returning true marks the action as
        // handled, and other actions are left to the system.
        if (actionID == EditorInfo.IME_ACTION_DONE) {
            onInputButtonClicked((NutrientField) textView.getParent());
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The focus flag is inverted before the call. When the input loses focus, the commit
        // branch runs; when it gains focus, the edit branch runs, which clears an existing value
        // and shows the keyboard. The input's direct parent must be the NutrientField.
        onInputButtonClicked((NutrientField) view.getParent(), !hasFocus);
    }

    private void switchFoodButtons(TextView buttonOn, TextView buttonOff, Drawable iconOn, Drawable iconOff) {
        // Tapping the button that is already selected does nothing, so no recolouring or field
        // update happens.
        if (checkedButtonId != buttonOn.getId()) {
            //switch between food and drink
            checkedButtonId = buttonOn.getId();

            Resources resources = getResources();
            int colorWhite = ResourcesCompat.getColor(resources, R.color.vkjColorWhite, null);
            int colorBackground = ResourcesCompat.getColor(resources, R.color.vkjColorGreyBackground, null);
            int colorGrey = ResourcesCompat.getColor(resources, R.color.vkjColorGrey, null);
            int colorGreyText = ResourcesCompat.getColor(resources, R.color.vkjColorGreyTextOpacity, null);
            int colorBlack = ResourcesCompat.getColor(resources, R.color.vkjColorBlack, null);
            int colorBlackOpacity = ResourcesCompat.getColor(resources, R.color.vkjColorBlackOpacity02, null);

            //set button colors
            buttonOn.setBackgroundColor(colorWhite);
            buttonOff.setBackgroundColor(colorBackground);
            buttonOn.setTextColor(colorGrey);
            buttonOff.setTextColor(colorGreyText);

            //set button icons
            iconOn.mutate().setColorFilter(colorBlack, PorterDuff.Mode.SRC_IN);
            buttonOn.setCompoundDrawablesWithIntrinsicBounds(iconOn, null, null, null);
            iconOff.mutate().setColorFilter(colorBlackOpacity, PorterDuff.Mode.SRC_IN);
            buttonOff.setCompoundDrawablesWithIntrinsicBounds(iconOff, null, null, null);

            //update fields for the selected food type
            NutrientField[] fields = {fieldFat, fieldFasat, fieldSugar, fieldSalt};
            for (NutrientField nutrientField : fields) {
                nutrientField.setFoodType(checkedButtonId);
                nutrientField.updateField();
            }
        }
    }

    private void openInfoFragment(NutrientField nutrientField){
        // A field that is still being edited is committed first, so the values passed on include
        // the text that was typed.
        if (nutrientField.getFieldInput().isFocused())
            onInputButtonClicked(nutrientField);
        NutrientsInfoFragment nutrientsInfoFragment = new NutrientsInfoFragment();
        nutrientsInfoFragment.setNutrientValues(checkedButtonId, nutrientField.getFieldType(), getFieldValues());
        // The info screen replaces the calculator container and goes on the back stack, so Back
        // returns to the calculator with the fields as they were.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container_calculator, nutrientsInfoFragment, "tagInfo").addToBackStack(nutrientsInfoFragment.getClass().getName()).commit();
    }

    //simulate EditorAction
    private void onInputButtonClicked(NutrientField inputField){
        onInputButtonClicked(inputField, inputField.getFieldInput().isFocused());
    }

    private void onInputButtonClicked(NutrientField inputField, boolean hasFocus) {
        EditText inputParameter = inputField.getFieldInput();
        InputMethodManager imm = (InputMethodManager) inputParameter.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        String input = inputParameter.getText().toString();

        // When true the field is left, the keyboard hidden and the value checked; when false the
        // field is prepared for typing.
        if (hasFocus) {
            inputParameter.clearFocus();
            imm.hideSoftInputFromWindow(inputParameter.getWindowToken(), 0);
            // The value is taken in before the checks, so they see it as entered. After Done or the
            // button, clearFocus has already committed it through onFocusChange (formatted, or
            // emptied if refused), and the text is taken as it stands.
            if (inputParameter.length() > 0) inputField.formatInputText();
            // An empty input, or a value set that checkValueConstraints refuses, resets the field;
            // the early return also skips the border update.
            if (inputParameter.length() == 0 || NutrientField.checkValueConstraints(getContext(), getFieldValues())) {
                inputField.resetField();
                return;
            }
        } else {
            // Editing always starts from an empty field: a value that was already there is cleared
            // before the keyboard opens.
            if (!input.isEmpty()) inputField.resetField();
            inputParameter.requestFocus();
            imm.showSoftInput(inputParameter, InputMethodManager.SHOW_IMPLICIT);
        }
        updateBorderColors();
    }

    /**
     * A border turns white only when both fields on its sides hold a value other than -1. For
     * example, with fat 3.0 and sugar -1, west stays the empty colour, while north turns white if
     * fasat is also set.
     */
    private void updateBorderColors() {
        double fat = fieldFat.getFieldValue();
        double fasat = fieldFasat.getFieldValue();
        double sugar = fieldSugar.getFieldValue();
        double salt = fieldSalt.getFieldValue();

        int colorBorderEmpty = ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyBorders01, null);
        int colorBorder = ResourcesCompat.getColor(getResources(), R.color.vkjColorWhite, null);

        if (fat != -1 && sugar != -1) borderWest.setBackgroundColor(colorBorder);
        else borderWest.setBackgroundColor(colorBorderEmpty);

        if (fasat != -1 && salt != -1) borderEast.setBackgroundColor(colorBorder);
        else borderEast.setBackgroundColor(colorBorderEmpty);

        if (fat != -1 && fasat != -1) borderNorth.setBackgroundColor(colorBorder);
        else borderNorth.setBackgroundColor(colorBorderEmpty);

        if (sugar != -1 && salt != -1) borderSouth.setBackgroundColor(colorBorder);
        else borderSouth.setBackgroundColor(colorBorderEmpty);
    }

    /**
     * All five current values keyed by nutrient type, with unset fields as -1; the constraint
     * check and the info screen both read this map.
     */
    private HashMap<NutrientField.FieldType, Double> getFieldValues() {
        HashMap<NutrientField.FieldType, Double> values = new HashMap<>();
        values.put(NutrientField.FieldType.ENERGY, fieldEnergy.getFieldValue());
        values.put(NutrientField.FieldType.FAT, fieldFat.getFieldValue());
        values.put(NutrientField.FieldType.FASAT, fieldFasat.getFieldValue());
        values.put(NutrientField.FieldType.SUGAR, fieldSugar.getFieldValue());
        values.put(NutrientField.FieldType.SALT, fieldSalt.getFieldValue());
        return values;
    }

    //entered values as a product map; unknown entries are -1.0
    public HashMap<String, Object> getValues() {
        return new HashMap<String, Object>() {
            {
                // The barcode and name are empty strings, and every numeric or flag entry that the
                // calculator does not collect gets -1.0 or false.
                put("BARCODE", "");
                put("NAME", "");
                // kcal to kJ, for example 100 kcal becomes 418.4 kJ. An unset -1 stays -1.
                put("ENERA", fieldEnergy.getFieldValue() == -1 ? -1.0 : fieldEnergy.getFieldValue() * NutrientField.TO_KJ_MULTIPLIER);
                // The value entered in the energy field, stored without conversion.
                put("ENERACAL", fieldEnergy.getFieldValue());
                put("FAT", fieldFat.getFieldValue());
                put("FASAT", fieldFasat.getFieldValue());
                put("SUGAR", fieldSugar.getFieldValue());
                put("NA", fieldSalt.getFieldValue());
                // The drink flag follows the button selected at the moment this map is built.
                put("IS_DRINK", checkedButtonId == R.id.button_drink);
                put("FAVOURITES_GROUP", -1.0);
                put("ALCOHOL_CONTENT", -1.0);
                put("IS_ALCOHOL", false);
                put("GROUP_ID", -1.0);
                put("CONTAINS_SWEETENERS", false);
                put("CONTAINS_CAFFEINE", false);
                put("CONTAINS_ALCOHOL", false);
                put("VKJ_STATUS", -1.0);
            }
        };
    }

    /**
     * A value of 0 counts as entered, while the unset -1 does not, so this is true only when all
     * five fields are at 0 or above.
     */
    public boolean allValuesEntered() {
        return fieldEnergy.getFieldValue() >= 0 && fieldFat.getFieldValue() >= 0 && fieldFasat.getFieldValue() >= 0 && fieldSugar.getFieldValue() >= 0 && fieldSalt.getFieldValue() >= 0;
    }
}
