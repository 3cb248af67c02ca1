/*
 * Shows a product's nutrition table, taking its values from the map passed to the constructor and
 * listing any dietary claims below it. onCreateView binds every row, fills them through
 * updateNutritionalValues, then sets the product name and the claims text, and the back button
 * pops back. The map must hold Double values under ENERA, ENERACAL, FAT, FASAT, CHOT, SUGAR, FIBT,
 * PROT and NA, and an ArrayList of strings under DIETARY_CLAIMS. A FIBT value of -1 hides the
 * fibre row.
 */
package zps.food.ui.calculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import zps.food.R;
import zps.food.views.NutritionalValueRow;

public class NutritionalValuesFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NutritionalValuesFragmeTAG";

    private String productNameStr;
    private TextView nutritional_values_product_name;
    private TextView nutritional_claim;
    private ImageButton alt_back_button;
    private NutritionalValueRow nutritional_value_row_energy;
    private NutritionalValueRow nutritional_value_row_fat;
    private NutritionalValueRow nutritional_value_row_fasat;
    private NutritionalValueRow nutritional_value_row_carb;
    private NutritionalValueRow nutritional_value_row_sugar;
    private NutritionalValueRow nutritional_value_row_fibt;
    private View nutritional_value_row_fibt_spacer;
    private NutritionalValueRow nutritional_value_row_prot;
    private NutritionalValueRow nutritional_value_row_salt;
    /**
     * Stays null with the no-argument constructor, but onCreateView reads it unconditionally.
     */
    private HashMap<String, Object> productValues;

    public NutritionalValuesFragment(){

    }
    public NutritionalValuesFragment(String productNameStr, HashMap<String, Object> productValuesHashMap){
        this.productNameStr = productNameStr;
        this.productValues = productValuesHashMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nutritional_values, container, false);

        this.nutritional_values_product_name = view.findViewById(R.id.nutritional_values_product_name);
        this.nutritional_claim = view.findViewById(R.id.nutritional_claim);
        this.alt_back_button = view.findViewById(R.id.alt_back_button);
        
        this.nutritional_value_row_energy = view.findViewById(R.id.nutritional_value_row_energy);
        this.nutritional_value_row_fat = view.findViewById(R.id.nutritional_value_row_fat);
        this.nutritional_value_row_fasat = view.findViewById(R.id.nutritional_value_row_fasat);
        this.nutritional_value_row_carb = view.findViewById(R.id.nutritional_value_row_carb);
        this.nutritional_value_row_sugar = view.findViewById(R.id.nutritional_value_row_sugar);
        this.nutritional_value_row_fibt = view.findViewById(R.id.nutritional_value_row_fibt);
        this.nutritional_value_row_fibt_spacer = view.findViewById(R.id.nutritional_value_row_fibt_spacer);
        this.nutritional_value_row_prot = view.findViewById(R.id.nutritional_value_row_prot);
        this.nutritional_value_row_salt = view.findViewById(R.id.nutritional_value_row_salt);

        this.updateNutritionalValues();
        
        this.nutritional_values_product_name.setText(this.productNameStr);

        // Non-empty claims are joined with a blank line between entries, so ["A", "B"] becomes
        // "A\n\nB". With no claims the view is GONE, so it takes no space.
        if(!((ArrayList)this.productValues.get("DIETARY_CLAIMS")).isEmpty()){
            String toSet = "";
            int count  = 0;
            for (String a : (ArrayList<String>) this.productValues.get("DIETARY_CLAIMS")){
                // count is 0 only for the first claim, which keeps a separator from appearing
                // before it.
                toSet = count !=0? toSet.concat("\n\n").concat(a) : toSet.concat(a);
                count++;
            }
            this.nutritional_claim.setText(toSet);
            this.nutritional_claim.setVisibility(View.VISIBLE);
        }else{
            this.nutritional_claim.setVisibility(View.GONE);
        }

        this.alt_back_button.setOnClickListener(this);

        return view;
    }

    /**
     * A value of the wrong type fails its cast, and the ClassCastException is rethrown unchecked,
     * which aborts view creation.
     */
    private void updateNutritionalValues(){
        Object[] values;
        try {
            Double eneDouble = (Double) this.productValues.get("ENERA");
            Double ekcalDouble = (Double) this.productValues.get("ENERACAL");
            // Packing both values into an Object[] lets String.format take them as its varargs
            // array, one value per %.0f.
            values = new Object[]{eneDouble, ekcalDouble};
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Double fatDouble, fasatDouble, carbDouble, sugarDouble, fibtDouble, protDouble, saltDouble;
        try {
            fatDouble = (Double) this.productValues.get("FAT");
            fasatDouble = (Double) this.productValues.get("FASAT");
            carbDouble = (Double) this.productValues.get("CHOT");
            sugarDouble = (Double) this.productValues.get("SUGAR");
            fibtDouble = (Double) this.productValues.get("FIBT");
            protDouble = (Double) this.productValues.get("PROT");
            saltDouble = (Double) this.productValues.get("NA");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // %.0f rounds half up, so 1500.4 and 358.6 show as "1500 kJ/ 359 kcal". The default locale
        // decides the number format.
        this.nutritional_value_row_energy.setNutriVal(String.format("%.0f kJ/ %.0f kcal", values));
        // Two decimals, so 3.456 shows as "3.46 g".
        this.nutritional_value_row_fat.setNutriVal(String.format("%.2f g", fatDouble));
        this.nutritional_value_row_fasat.setNutriVal(String.format("%.2f g", fasatDouble));
        this.nutritional_value_row_carb.setNutriVal(String.format("%.2f g", carbDouble));
        this.nutritional_value_row_sugar.setNutriVal(String.format("%.2f g", sugarDouble));

        // FIBT must be non-null because it is unboxed for this comparison. The -1 value hides the
        // row and its spacer together, so no empty gap is left.
        if(fibtDouble != -1){
            this.nutritional_value_row_fibt.setNutriVal(String.format("%.2f g", fibtDouble));
        }else{
            this.nutritional_value_row_fibt_spacer.setVisibility(View.GONE);
            this.nutritional_value_row_fibt.setVisibility(View.GONE);
        }

        this.nutritional_value_row_prot.setNutriVal(String.format("%.2f g", protDouble));
        this.nutritional_value_row_salt.setNutriVal(String.format("%.2f g", saltDouble));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alt_back_button:
                requireActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
