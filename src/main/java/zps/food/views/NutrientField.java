/*
 * A custom ConstraintLayout that shows one editable nutrient value (energy, fat, saturates, sugar
 * or salt) as a title with an icon, a large number input, an underline and a round status button.
 * Typed text is cleaned by a TextWatcher, then formatInputText turns the raw number into display
 * text ("12.35g" or "1046 kJ / 250 kcal") and stores it in fieldValue. It then calls updateField,
 * which colours the whole field against food or drink thresholds read by getValueThresholds.
 * setFieldType and setFoodType choose which icons, ids and threshold arrays apply. The static
 * checkValueConstraints checks a full set of entered values together and reports the first rule
 * broken with a toast.
 */
package zps.food.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import zps.food.R;

public class NutrientField extends ConstraintLayout {

    private static final String TAG = "NutrientFieldLog";

    /**
     * Kilocalories to kilojoules factor: 250 kcal * 4.184 = 1046 kJ, and 1046 / 4.184 rounds back
     * to 250.
     */
    public static final double TO_KJ_MULTIPLIER = 4.184;
    private FieldType fieldType = FieldType.FAT;
    /**
     * -1 means no value entered; formatInputText sets it from the parsed text and resetField or an
     * empty input sets it back to -1.
     */
    private double fieldValue = -1;
    private EditText fieldInput;
    private TextView fieldTitle;
    private View inputLine;
    private ImageButton fieldButton;
    /**
     * Only R.id.button_food or R.id.button_drink are accepted by setFoodType; it picks the food or
     * drink threshold arrays in updateField.
     */
    private int foodType = R.id.button_food;
    /**
     * Kilocalories supplied with a kJ value by the two-argument setNonEditableText; when set, the
     * disabled energy display uses it instead of converting kJ.
     */
    private Double energyKcal = null;

    public NutrientField(Context context) {
        super(context);
        init(context);
    }

    public NutrientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NutrientField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * For fields built in code: the views are created with the default FAT type, then setFieldType
     * switches ids, title, widths and input type to the requested type.
     */
    public NutrientField(Context context, NutrientField.FieldType fieldType) {
        super(context);

        init(context);

        setFieldType(fieldType);
    }

    /**
     * Builds the four child views in code, styles them, pins them inside this layout and attaches
     * the watcher that strips leading zeros. It reads fieldType, so it uses whatever type is set
     * when a constructor calls it; setFieldType redoes the type-dependent parts later.
     */
    private void init(Context context) {
        //----NutrientField layout creation
        EditText fieldInput = (EditText) LayoutInflater.from(context).inflate(R.layout.field_input, this, false);
        TextView fieldTitle = new TextView(context);
        View inputLine = new View(context);
        ImageButton fieldButton = new ImageButton(context);

        fieldTitle.setId(generateViewId());
        fieldInput.setId(generateViewId());
        inputLine.setId(generateViewId());
        // The button gets a fixed resource id per field type, not a generated one, so other code
        // can look it up by type; setFieldType reassigns it when the type changes.
        fieldButton.setId(getButtonId());

        //Variable layout params - sizes, input type
        int fieldInputHeight = dp(129);
        // Nutrient fields accept decimals, while the energy field only accepts whole numbers.
        int fieldInputInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        int fieldLineWidth = dp(90);

        if (isEnergyField()) {
            fieldInputInputType = InputType.TYPE_CLASS_NUMBER;
            fieldLineWidth = dp(280);
        }

        //General field property layout
        fieldTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(getIco(true), null, null, null);
        fieldTitle.setText(getTitleStr());
        fieldTitle.setAllCaps(true);
        fieldTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyTextOpacity, null));
        fieldTitle.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
        fieldTitle.setTextSize(12);
        fieldTitle.setCompoundDrawablePadding(dp(2));
        fieldTitle.setGravity(Gravity.CENTER_VERTICAL);

        fieldInput.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        fieldInput.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_light));
        fieldInput.setTextSize(37);
        fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        fieldInput.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null));
        fieldInput.setInputType(fieldInputInputType);

        inputLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyOpacity025, null));

        fieldButton.setPaddingRelative(dp(20), dp(20), dp(20), dp(20));
        fieldButton.setImageResource(R.drawable.ico_circle_plus);
        fieldButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null));

        //Adding to ConstraintLayout
        addView(fieldTitle);
        addView(fieldInput);
        addView(inputLine);
        addView(fieldButton);

        //ConstraintLAyout params
        LayoutParams fieldTitleParams = (LayoutParams) fieldTitle.getLayoutParams();
        LayoutParams fieldInputParams = (LayoutParams) fieldInput.getLayoutParams();
        LayoutParams inputLineParams = (LayoutParams) inputLine.getLayoutParams();
        LayoutParams fieldButtonParams = (LayoutParams) fieldButton.getLayoutParams();

        fieldTitleParams.topToTop = LayoutParams.PARENT_ID; // this NutrientField, with or without an id
        fieldTitleParams.startToStart = LayoutParams.PARENT_ID;
        fieldTitleParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fieldTitleParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        fieldInputParams.bottomToBottom = LayoutParams.PARENT_ID;
        fieldInputParams.startToStart = LayoutParams.PARENT_ID;
        fieldInputParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fieldInputParams.height = fieldInputHeight;
        fieldInputParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;


        inputLineParams.bottomToBottom = LayoutParams.PARENT_ID;
        inputLineParams.startToStart = LayoutParams.PARENT_ID;
        inputLineParams.width = fieldLineWidth;
        inputLineParams.height = dp(2);

        fieldButtonParams.bottomToBottom = LayoutParams.PARENT_ID;
        fieldButtonParams.endToEnd = LayoutParams.PARENT_ID;
        fieldButtonParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fieldButtonParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        //Margins

        fieldTitleParams.setMarginStart(getTitleMargin());
        fieldTitleParams.topMargin = dp(20);

        fieldInputParams.bottomMargin = dp(20);
        fieldInputParams.setMarginStart(dp(20));

        inputLineParams.bottomMargin = dp(20);
        inputLineParams.setMarginStart(dp(20));


        fieldInput.setLayoutParams(fieldInputParams);

        this.fieldTitle = fieldTitle;
        this.fieldInput = fieldInput;
        this.inputLine = inputLine;
        this.fieldButton = fieldButton;

        // Letting the container take focus gives focus somewhere to go when the input gives it up.
        setFocusable(true);
        setFocusableInTouchMode(true);

        //Text watcher
        fieldInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Do nothing here
            }

            // Strips redundant leading zeros while typing: "007" loses one zero to become "07",
            // then the second block turns it into "7". Text with a "." or "," keeps its zero, so
            // "0.5" stays as typed.
            @Override
            public void afterTextChanged(Editable s) {


                //Remove 00 from input beginning
                if (s.length() > 1) {
                    if (s.toString().startsWith("00")) {
                        // Editing the Editable inside afterTextChanged triggers this watcher
                        // again, so each pass removes at most one character and the next call
                        // re-checks the result.
                        s.delete(0, 1);
                    }
                }

                //Remove 0 from input beginning
                if (s.length() > 1) {
                    boolean isAllowed = false;
                    if (!(s.toString().contains(".")
                            || s.toString().contains(","))) {
                        isAllowed = true;
                    }
                    // Only the first two characters are checked, with "g" and spaces dropped:
                    // "05g" becomes "05" and loses its zero, while "0g" becomes "0", stays one
                    // character long and is kept.
                    String leadingChars = s.toString().substring(0, 2).replace("g",  "")
                            .replace(" ", "");
                    if (isAllowed) {
                        if (leadingChars.length() > 1) {
                            if (leadingChars.startsWith("0")) {
                                s.delete(0, 1);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Switches the field to another nutrient: it updates the button id, recolours, retitles and
     * sets both widths to 280 dp for energy or 100 dp otherwise.
     */
    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
        this.fieldButton.setId(getButtonId());

        // Recolouring runs before the title text is reset; updateField also picks the title icon
        // for the new type.
        updateField();

        fieldTitle.setText(getTitleStr());
        if (isEnergyField()) {
            inputLine.getLayoutParams().width = dp(280);
            fieldInput.getLayoutParams().width = dp(280);
        } else {
            inputLine.getLayoutParams().width = dp(100);
            fieldInput.getLayoutParams().width = dp(100);
        }

        // This mirrors the input-type choice in init, so a field switched to ENERGY only accepts
        // whole numbers.
        fieldInput.setInputType(isEnergyField() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Stores the type only; colours reflect it at the next updateField call, for example from
     * formatInputText.
     */
    public void setFoodType(int foodType) {
        if (foodType != R.id.button_food && foodType != R.id.button_drink) {
            throw new AssertionError("Specified food type not correct");
        }

        this.foodType = foodType;
    }

    /**
     * Shows a fixed value, for example from a database, that the user cannot edit. The input is
     * disabled before formatting because formatInputText treats a disabled energy field's number
     * as kJ, not kcal.
     */
    public void setNonEditableText(Double value) {
        fieldInput.setEnabled(false);
        fieldInput.setClickable(false);
        fieldInput.setLongClickable(false);
        fieldInput.setFocusable(false);

        fieldButton.setClickable(false);
        fieldButton.setFocusable(false);

        // String.valueOf turns a null Double into "null" and -1.0 into "-1.0"; formatInputText
        // turns these into the energy zero text or the no-data text.
        fieldInput.setText(String.valueOf(value));
        formatInputText();

        if (isEnergyField()) {
            fieldInput.setTextSize(25);
            fieldButton.setImageResource(R.drawable.img_barcode);
            Log.d(TAG, "setNonEditableText: " + value);
        }
    }

    /**
     * Read-only energy display with both units known: the kJ value goes into the text and the kcal
     * value is kept for formatting.
     */
    public void setNonEditableText(Double valueKJ, Double valueKcal) {
        fieldInput.setEnabled(false);
        fieldInput.setClickable(false);
        fieldInput.setLongClickable(false);
        fieldInput.setFocusable(false);

        fieldButton.setClickable(false);
        fieldButton.setFocusable(false);

        fieldInput.setText(String.valueOf(valueKJ));
        // This must be set before formatInputText, which reads it when it builds the "kJ / kcal"
        // text.
        energyKcal = valueKcal;
        formatInputText();

        if (isEnergyField()) {
            fieldInput.setTextSize(25);
            fieldButton.setImageResource(R.drawable.img_barcode);
            Log.d(TAG, "setNonEditableText: " + valueKJ + " kJ + " + valueKcal + " kcal");
        }
    }

    public EditText getFieldInput() {
        return fieldInput;
    }

    public ImageButton getFieldButton() {
        return fieldButton;
    }

    public double getFieldValue() {
        return fieldValue;
    }

    public NutrientField.FieldType getFieldType() {
        return fieldType;
    }

    /**
     * Recolours the field from its current text. An energy field always stays white with a plus
     * icon. A nutrient field is classed as no data, empty, above the maximum, below the minimum or
     * in between, each with its own background and button icon. Title, icon, text and underline
     * colours then follow only from whether the input is empty.
     */
    public void updateField() {
        //Colors
        int backgroundColor;
        int titleAndIconColor;
        int inputColor;
        float inputLineOpacity = 0.0f;
        boolean hasNoData = false;

        //Color and Icon changer
        String textFromEditText = fieldInput.getText().toString();
        // The "g" suffix added by formatInputText is removed so that "12.35g" parses as 12.35;
        // energy text is never parsed here.
        String inputToFloat = isEnergyField() ? textFromEditText : textFromEditText.replace("g", "");

        if (isEnergyField()) {
            fieldButton.setImageResource(R.drawable.ico_circle_plus);
            backgroundColor = R.color.vkjColorWhite;
        } else {
            double inputValue;

            // The literal no-data text and an empty input map to -2 and -1, so they never reach
            // parseDouble.
            if (inputToFloat.equals("Ni podatka")) {
                inputValue = -2;
            } else if (inputToFloat.isEmpty()) {
                inputValue = -1;
            } else {
                inputValue = Double.parseDouble(inputToFloat);
            }

            // Threshold arrays are chosen by the current foodType, so the same 10 g can be
            // coloured differently for food and for drinks.
            float[] field_thresholds = getValueThresholds(getContext(), foodType, fieldType);
            float min = field_thresholds[0];
            float max = field_thresholds[1];

            // Thresholds use [0] as min and [1] as max. With min 3 and max 17.5: 20 is red, 2 is
            // green, and both 3 and 17.5 are orange. The value is compared as a float, like the
            // thresholds, so that 0.3 equals the 0.3 threshold.
            if (inputValue == -2) { // we have no data
                backgroundColor = R.color.vkjColorGreyedOutField;
                fieldButton.setVisibility(GONE);
            } else if (inputValue == -1) { // user not specified value
                backgroundColor = R.color.vkjColorWhite;
                fieldButton.setImageResource(R.drawable.ico_circle_plus);
            } else if ((float) inputValue > max) { // value above certain threshold
                backgroundColor = R.color.vkjColorRed;
                fieldButton.setImageResource(R.drawable.ico_circle_bad);
            } else if ((float) inputValue < min) { // value below certain threshold
                backgroundColor = R.color.vkjColorGreen;
                fieldButton.setImageResource(R.drawable.ico_circle_good);
            } else { // value is average
                backgroundColor = R.color.vkjColorOrange;
                fieldButton.setImageResource(R.drawable.ico_circle_neutral);
            }
        }

        // Energy fields reach this point with a white background from the first branch.
        setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundColor, null));

        // Empty input shows grey text, black icons and a visible underline. Any text hides the
        // underline; the white text used on coloured backgrounds is grey for energy, which stays
        // white.
        if (inputToFloat.isEmpty()) {
            titleAndIconColor = R.color.vkjColorGreyTextOpacity;
            inputColor = R.color.vkjColorGrey;

            inputLineOpacity = 1;
            hasNoData = true;
        } else {
            titleAndIconColor = R.color.vkjColorWhiteOpacity05;
            inputColor = R.color.vkjColorWhite;
            if (isEnergyField()) {
                titleAndIconColor = R.color.vkjColorGrey;
                inputColor = R.color.vkjColorGrey;
            }

            inputLineOpacity = 0.0f;
        }

        fieldTitle.setTextColor(ResourcesCompat.getColor(getResources(), titleAndIconColor, null));
        fieldTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(getIco(hasNoData), null, null, null);

        //Input text color
        fieldInput.setTextColor(ResourcesCompat.getColor(getResources(), inputColor, null));

        //Input line opacity
        inputLine.setAlpha(inputLineOpacity);
    }

    public void greyOut() {
        setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyedOutField, null));
    }

    /**
     * The text is cleared only when there is some, then the value and colours are reset to the
     * empty state.
     */
    public void resetField() {
        if (fieldInput.length() > 0) {
            fieldInput.setText("");
        }

        fieldValue = -1;

        updateField();
    }

    /**
     * Turns the raw number into display text and sets fieldValue. Text already containing "g" or
     * "kcal" returns early without updateField, so repeated calls leave it unchanged. "-1.0"
     * becomes the no-data string, and an empty input sets fieldValue back to -1.
     */
    public void formatInputText() {

        // "-1.0" is how setNonEditableText renders a -1 value; for nutrients it is shown as the
        // no-data string in smaller text.
        if (fieldInput.getText().toString().equals("-1.0") && !isEnergyField()) {
            fieldInput.setText(getResources().getString(R.string.nutrient_field_no_data));
            fieldInput.setTextSize(14);
            Log.d(TAG, "formatInputText: IS NULL");
        } else if (fieldInput.getText().toString().equals("null") && isEnergyField()) {
            fieldInput.setText("0 kJ / 0 kcal");
        } else if (fieldInput.getText().toString().isEmpty()) {
            fieldValue = -1;
        } else {
            String inputText = fieldInput.getText().toString();
            Log.d(TAG, "formatInputText: " + inputText);

            // Text with "g" or "kcal" has already been formatted, so it is left alone to avoid
            // parsing a suffix.
            if (!inputText.contains("g") && !inputText.contains("kcal")) {

                if (!inputText.isEmpty()) {
                    double value = Double.parseDouble(inputText);
                    // Rounds to two decimals and drops a zero fraction: 12.345 becomes 12.35 and
                    // is shown as "12.35", while 3.0 becomes "3".
                    value = Math.round(value * 100.0) / 100.0;
                    double wholeValue = Math.round(value);
                    inputText = wholeValue == value ? Integer.toString((int) wholeValue) : Double.toString(value);
                }
                fieldValue = Double.parseDouble(inputText);
                if (!isEnergyField()) {
                    inputText += "g";
                } else {
                    // An enabled energy field holds kcal typed by the user: 250 gives kJ round(250
                    // * 4.184) = 1046, shown as "1046 kJ / 250 kcal".
                    if (fieldInput.isEnabled()) {
                        int roundedKcal = (int) Math.round(fieldValue);
                        int calculatedKJ = (int) Math.round(roundedKcal * TO_KJ_MULTIPLIER);

                        inputText = String.format(Locale.getDefault(), "%d kJ / %d kcal",
                                calculatedKJ,
                                roundedKcal);

                        //Adjust input size, if it exceeds available length
                        if (inputText.length() > 16) {
                            fieldInput.setTextSize(34);
                        } else {
                            fieldInput.setTextSize(37);
                        }
                    } else {
                        // kcal value from the database has priority over calculated one
                        int roundedKJ = (int) Math.round(fieldValue);
                        long calcKcal = (energyKcal != null) ?
                                Math.round(energyKcal)
                                : Math.round(roundedKJ / TO_KJ_MULTIPLIER);

                        inputText = String.format(Locale.getDefault(), "%d kJ / %d kcal",
                                roundedKJ,
                                (int) calcKcal);
                    }
                }
                fieldInput.setText(inputText);
            } else {
                // already formatted
                return;
            }

        }

        updateField();
    }

    /**
     * The black icon is used when the field is empty, on the light background, and the white one
     * when there is a value, on a coloured background; energy uses one icon in both cases.
     */
    private Drawable getIco(boolean hasNoData) {
        int ico = 0;

        switch (fieldType) {
            case ENERGY:
                ico = R.drawable.ico_energyvalue2;
                break;

            case FAT:
                ico = hasNoData ? R.drawable.ico_fat_black : R.drawable.ico_fat_white;
                break;

            case FASAT:
                ico = hasNoData ? R.drawable.ico_fasat_black : R.drawable.ico_fasat_white;
                break;

            case SUGAR:
                ico = hasNoData ? R.drawable.ico_sugar_black : R.drawable.ico_sugar_white;
                break;

            case SALT:
                ico = hasNoData ? R.drawable.ico_salt_black : R.drawable.ico_salt_white;
                break;

        }

        return ResourcesCompat.getDrawable(getResources(), ico, null);
    }

    /**
     * Only an energy field changes its title, filling the kJ text into a placeholder string; other
     * types ignore the call.
     */
    public void setTitleString(String kj) {
        if (fieldType == FieldType.ENERGY) {
            fieldTitle.setText(String.format(getResources().getString(R.string.calc_energy_val_str_placeholders), kj));
        }
    }

    private int getTitleStr() {
        switch (fieldType) {
            case ENERGY:
                return R.string.calc_energy_val_str;

            case FAT:
                return R.string.calc_fat_str;

            case FASAT:
                return R.string.calc_fasat_str;

            case SUGAR:
                return R.string.calc_sugar_str;

            case SALT:
                return R.string.calc_salt_str;

        }

        return 0;
    }

    private int getTitleMargin() {
        switch (fieldType) {
            case ENERGY:
                return dp(8);

            case FAT:
            case FASAT:
                return dp(10);

            case SUGAR:
                return dp(12);

            case SALT:
                return dp(16);

        }
        return 0;
    }

    /**
     * Each nutrient has its own button id, so several fields on one screen can be told apart by
     * id.
     */
    private int getButtonId() {
        int id = 0;

        switch (fieldType) {
            case ENERGY:
                id = R.id.field_button_energy;
                break;

            case FAT:
                id = R.id.field_button_fat;
                break;

            case FASAT:
                id = R.id.field_button_fasat;
                break;

            case SUGAR:
                id = R.id.field_button_sugar;
                break;

            case SALT:
                id = R.id.field_button_salt;
                break;

        }

        return id;
    }

    /**
     * Reads the food or drink threshold array for a nutrient as three floats; index 0 is the
     * minimum and index 1 the maximum used by updateField. Entries missing from the array stay -1.
     */
    public static float[] getValueThresholds(Context context, int foodType, FieldType fieldType) {
        float[] ret = {-1, -1, -1};

        // get resource id, coresponding to current field type (may not work for energy field)
        int currentFieldID = -1;
        boolean isFood = foodType == R.id.button_food;
        switch (fieldType) {
            case FAT:
                currentFieldID = isFood ? R.array.fat_thresh_food : R.array.fat_thresh_drink;
                break;

            case FASAT:
                currentFieldID = isFood ? R.array.fasat_thresh_food : R.array.fasat_thresh_drink;
                break;

            case SUGAR:
                currentFieldID = isFood ? R.array.sugar_thresh_food : R.array.sugar_thresh_drink;
                break;

            case SALT:
                currentFieldID = isFood ? R.array.salt_thresh_food : R.array.salt_thresh_drink;
                break;

        }

        // return values from xml resource and close it
        TypedArray thresholds_xml = context.getResources().obtainTypedArray(currentFieldID);
        ret[0] = thresholds_xml.getFloat(0, -1);
        ret[1] = thresholds_xml.getFloat(1, -1);
        ret[2] = thresholds_xml.getFloat(2, -1);
        // The TypedArray is recycled only after all three reads, since values cannot be read from
        // it afterwards.
        thresholds_xml.recycle(); // Close xml resource

        return ret;
    }

    /**
     * Returns true when the entered values break a rule, after showing a toast for the first rule
     * broken. It returns false when all pass. A value of -1 means not entered. Every type must be
     * present in the map, or requireNonNull throws.
     */
    public static boolean checkValueConstraints(Context context, HashMap<FieldType, Double> inputs) {
        double energy = Objects.requireNonNull(inputs.get(FieldType.ENERGY));
        double fat = Objects.requireNonNull(inputs.get(FieldType.FAT));
        double fasat = Objects.requireNonNull(inputs.get(FieldType.FASAT));
        double sugar = Objects.requireNonNull(inputs.get(FieldType.SUGAR));
        double salt = Objects.requireNonNull(inputs.get(FieldType.SALT));

        // Checks run in a fixed order and stop at the first failure, so energy 950 reports only
        // the energy message even if other values are also too high.
        if (energy > 900) {
            Toast.makeText(context, R.string.energyTooHigh, Toast.LENGTH_LONG).show();
            return true;
        }
        // Saturates can't exceed total fat (fat 10, saturates 12 fails), but this is only checked
        // when fat was entered.
        if (fat != -1 && fasat > fat) {
            Toast.makeText(context, R.string.fasatTooHigh, Toast.LENGTH_LONG).show();
            return true;
        }
        // Saturated fat is part of fat: it has its own checks but is not added to the sum of fat,
        // sugar and salt. Butter (fat 82, saturates 52, sugar 0.6, salt 0.02) sums to 82.62.
        if (fasat > 100) {
            Toast.makeText(context, R.string.fieldTooHigh, Toast.LENGTH_LONG).show();
            return true;
        }
        double sum = 0;
        // Each value must be at most 100 and the running sum must stay at most 100: fat 60, sugar
        // 30, salt 15 passes each value but reaches 105 at salt.
        for (double val : Arrays.asList(fat, sugar, salt)) {
            if (val == -1) {
                continue;
            }
            if (val > 100) {
                Toast.makeText(context, R.string.fieldTooHigh, Toast.LENGTH_LONG).show();
                return true; // one of values is bigger than 100
            }
            sum += val;
            if (sum > 100) {
                Toast.makeText(context, R.string.sumTooHigh, Toast.LENGTH_LONG).show();
                return true; // the sum of values is bigger than 100
            }
        }
        return false;
    }

    private boolean isEnergyField() {
        return fieldType == FieldType.ENERGY;
    }

    /**
     * Converts dp to pixels and truncates: 20 dp at density 2.75 is exactly 55 px, and at density
     * 1.33 it becomes 26.6 and is cut to 26.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The constant order only affects switch statements here; values are never read by ordinal.
     */
    public enum FieldType {
        ENERGY,
        FAT,
        FASAT,
        SUGAR,
        SALT;
    }
}
