/*
 * Turns one product's JSON answer into a flat map of typed values keyed by ProductKeys, replacing
 * missing fields with fixed defaults, and carries that map between screens. The constructor parses
 * the answer with Gson, reparses the nested COMPONENTS text for the nutrient values, then fills
 * the map. saveToBundle and fromBundle copy the map to and from a Bundle key by key, while the
 * Parcelable methods write and read the whole map in one call. Instances made by CREATOR skip the
 * parsing constructor, so their map holds whatever the parcel held.
 */
package zps.food.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class ProductValues implements Parcelable {

    private static final String TAG = "ProductValuesTAG";

    /**
     * Set by the parsing constructor or by CREATOR; getProductProperties returns this map itself,
     * so a caller's changes reach this instance.
     */
    private HashMap<String, Object> productProperties;

    // Constructor to extract values
    public ProductValues(JSONObject answer, String scannedBarcode, int favouritesGroup) {

        // With a Map<String, Object> target, Gson reads JSON numbers as Double, objects as maps
        // and arrays as lists, which is why later reads cast numbers to Double.
        Type typeValues = new TypeToken<HashMap<String, Object>>(){}.getType();
        HashMap<String, Object> values = new Gson().fromJson(answer.toString(), typeValues);

        // If both NAME and COMMERCIAL_NAME are missing, the stored name is null.
        String product_name = (String) values.get(ProductKeys.NAME);
        if (product_name == null) {
            product_name = (String) values.get(ProductKeys.COMMERCIAL_NAME);
        }

        // Turn the map's toString form of the components back into parseable JSON
        String components = Objects.requireNonNull(values.get("COMPONENTS")).toString().replaceAll("\\{", "{\"");
        components = components.replaceAll("=", "\"=");
        components = components.replaceAll(", ", ", \"");

        //-------------------------------------
        //        VALUES
        //-------------------------------------

        //=====================================
        //      ENERGY VALUES
        //=====================================
        Double value_KJ     = null;
        Double value_Kcal   = null;

        Double fat = null, fasat = null;
        Double chot = null, sugar = null;
        Double fibt = null, prot = null;
        Double salt = null;

        // On the first failure the remaining values stay null
        try {
            HashMap<String, Object> com = new Gson().fromJson(components, typeValues);

            // A key absent from the components yields null without an exception, so only that one
            // value falls back to its default.
            value_KJ = (Double) com.get(ProductKeys.ENERGY_KJ);
            value_Kcal = (Double) com.get(ProductKeys.ENERGY_KCAL);

            fat = (Double) com.get(ProductKeys.FAT);
            fasat = (Double) com.get(ProductKeys.FASAT);

            chot = (Double) com.get(ProductKeys.CHOT);
            sugar = (Double) com.get(ProductKeys.SUGAR);

            fibt = (Double) com.get(ProductKeys.FIBT);
            prot = (Double) com.get(ProductKeys.PROT);

            salt = (Double) com.get(ProductKeys.SALT);
        } catch (Exception e) {
            Log.e(TAG, "ProductValues: ERROR: " + e);
        }

        //=====================================
        //      ALCOHOL
        //=====================================
        Double alcohol_content = (Double) values.get(ProductKeys.ALCOHOL_CONTENT);
        Boolean is_alcohol = (Boolean) values.get(ProductKeys.IS_ALCOHOL);
        // Integer.parseInt also throws NumberFormatException for null, so a missing GROUP_ID
        // becomes -1.
        int group_id = parseStringToInt((String) values.get(ProductKeys.GROUP_ID));
        Boolean is_drink = (Boolean) values.get(ProductKeys.IS_DRINK);

        //=====================================
        //      VKJ
        //=====================================
        Boolean contains_caffeine = (Boolean) values.get(ProductKeys.CONTAINS_CAFFEINE);
        Boolean contains_sweeteners = (Boolean) values.get(ProductKeys.CONTAINS_SWEETENERS);
        Boolean contains_alcohol = (Boolean) values.get(ProductKeys.CONTAINS_ALCOHOL);

        String vz_status = (String) values.get(ProductKeys.VZ_STATUS);
        String vz_message = (String) values.get(ProductKeys.VZ_MESSAGE);
        Double vkj_status = (Double) values.get(ProductKeys.VKJ_STATUS);
        // No default is applied to these two lists, so a missing array is stored as null.
        ArrayList<String> schemas = (ArrayList<String>) values.get(ProductKeys.SCHEMAS);
        ArrayList<String> dietary_claims = (ArrayList<String>) values.get(ProductKeys.DIETARY_CLAIMS);


        // Define and initialize final variables
        Double finalValueKJ = (value_KJ == null) ? 0 : value_KJ;
        Double finalValueKCal = (value_Kcal == null) ? 0 : value_Kcal;

        Double finalValueFat = (fat == null) ? -1 : fat;
        Double finalValueFasat = (fasat == null) ? -1 : fasat;

        Double finalValueChot = (chot == null) ? -1 : chot;
        Double finalValueSugar = (sugar == null) ? -1 : sugar;

        Double finalValueFibt = (fibt == null) ? -1 : fibt;
        Double finalValueProt = (prot == null) ? -1 : prot;

        Double finalValueSalt = (salt == null) ? -1 : salt;
        Double finalValueAlcohol = (alcohol_content == null) ? -1 : alcohol_content;

        Double finalVkjStatus = (vkj_status == null) ? -1 : vkj_status;
        Boolean finalIsAlcohol = (is_alcohol == null) ? false : is_alcohol;
        Boolean finalValueIsDrink = (is_drink == null) ? false : is_drink;

        Boolean finalContainsCaffeine = (contains_caffeine == null) ? false : contains_caffeine;
        Boolean finalContainsSweeteners = (contains_sweeteners == null) ? false : contains_sweeteners;
        Boolean finalContainsAlcohol = (contains_alcohol == null) ? false : contains_alcohol;
        String finalVzStatus = (vz_status == null) ? "N" : vz_status;
        String finalProductName = product_name;
        String finalVzMessage = (vz_message == null) ? "-1" : vz_message;

        // Double-brace initialisation makes an anonymous HashMap subclass whose initializer runs
        // these puts, covering every ProductKeys key except CAFFEINE_CONTENT and COMMERCIAL_NAME.
        productProperties = new HashMap<String, Object>() {{
            put(ProductKeys.NAME, finalProductName);

            put(ProductKeys.ENERGY_KJ, finalValueKJ);
            put(ProductKeys.ENERGY_KCAL, finalValueKCal);

            put(ProductKeys.FAT, finalValueFat);
            put(ProductKeys.FASAT, finalValueFasat);

            put(ProductKeys.CHOT, finalValueChot);
            put(ProductKeys.SUGAR, finalValueSugar);

            put(ProductKeys.FIBT, finalValueFibt);
            put(ProductKeys.PROT, finalValueProt);

            put(ProductKeys.SALT, finalValueSalt);

            // Barcode and favourites group come from the caller, not the answer, and the group is
            // boxed as an Integer.
            put(ProductKeys.BARCODE, scannedBarcode);
            put(ProductKeys.IS_DRINK, finalValueIsDrink);
            put(ProductKeys.FAV_GROUP, favouritesGroup);

            put(ProductKeys.ALCOHOL_CONTENT, finalValueAlcohol);
            put(ProductKeys.IS_ALCOHOL, finalIsAlcohol);
            put(ProductKeys.GROUP_ID, group_id);

            put(ProductKeys.CONTAINS_SWEETENERS, finalContainsSweeteners);
            put(ProductKeys.CONTAINS_CAFFEINE, finalContainsCaffeine);
            put(ProductKeys.CONTAINS_ALCOHOL, finalContainsAlcohol);

            put(ProductKeys.VKJ_STATUS, finalVkjStatus);
            put(ProductKeys.VZ_STATUS, finalVzStatus);
            put(ProductKeys.VZ_MESSAGE, finalVzMessage);

            put(ProductKeys.SCHEMAS, schemas);
            put(ProductKeys.DIETARY_CLAIMS, dietary_claims);
        }};

        Log.d(TAG, "ProductValues: PRODUCT PROPERTIES: " + productProperties);
    }

    /**
     * Integer.parseInt treats null, blanks and out-of-range text alike, so "3000000000" also gives
     * -1.
     */
    private int parseStringToInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1; // Return -1 if parsing fails
        }
    }

    /**
     * Used by CREATOR, which fills productProperties straight from the parcel.
     */
    protected ProductValues() {

    }

    public HashMap<String, Object> getProductProperties() {
        return productProperties;
    }

    /**
     * Each value is cast to the type the constructor stored, so a map holding, say, an Integer
     * where a Double is expected throws ClassCastException. requireNonNull makes a missing entry
     * throw NullPointerException; the two energy values are unboxed without it and also throw when
     * absent. BARCODE, NAME and SCHEMAS may be null.
     */
    public static void saveToBundle(Bundle bundle, HashMap<String, Object> productProperties) {
        bundle.putString(ProductKeys.BARCODE,   (String) productProperties.get(ProductKeys.BARCODE));
        bundle.putString(ProductKeys.NAME,      (String) productProperties.get(ProductKeys.NAME));

        bundle.putInt(ProductKeys.FAV_GROUP,   Objects.requireNonNull((Integer) productProperties.get(ProductKeys.FAV_GROUP)));
        bundle.putInt(ProductKeys.GROUP_ID,    Objects.requireNonNull((Integer) productProperties.get(ProductKeys.GROUP_ID)));

        bundle.putDouble(ProductKeys.VKJ_STATUS,      Objects.requireNonNull((Double) productProperties.get(ProductKeys.VKJ_STATUS)));

        bundle.putDouble(ProductKeys.ENERGY_KCAL,   ((Double) productProperties.get(ProductKeys.ENERGY_KCAL)));
        bundle.putDouble(ProductKeys.ENERGY_KJ,     ((Double) productProperties.get(ProductKeys.ENERGY_KJ)));

        bundle.putDouble(ProductKeys.FAT,           Objects.requireNonNull((Double) productProperties.get(ProductKeys.FAT)));
        bundle.putDouble(ProductKeys.FASAT,         Objects.requireNonNull((Double) productProperties.get(ProductKeys.FASAT)));

        bundle.putDouble(ProductKeys.CHOT,          Objects.requireNonNull((Double) productProperties.get(ProductKeys.CHOT)));
        bundle.putDouble(ProductKeys.SUGAR,         Objects.requireNonNull((Double) productProperties.get(ProductKeys.SUGAR)));

        bundle.putDouble(ProductKeys.FIBT,          Objects.requireNonNull((Double) productProperties.get(ProductKeys.FIBT)));
        bundle.putDouble(ProductKeys.PROT,          Objects.requireNonNull((Double) productProperties.get(ProductKeys.PROT)));

        bundle.putDouble(ProductKeys.SALT,          Objects.requireNonNull((Double) productProperties.get(ProductKeys.SALT)));
        bundle.putDouble(ProductKeys.ALCOHOL_CONTENT,         Objects.requireNonNull((Double) productProperties.get(ProductKeys.ALCOHOL_CONTENT)));

        bundle.putBoolean(ProductKeys.IS_ALCOHOL,         Objects.requireNonNull((Boolean) productProperties.get(ProductKeys.IS_ALCOHOL)));

        bundle.putBoolean(ProductKeys.CONTAINS_CAFFEINE,     Objects.requireNonNull((Boolean) productProperties.get(ProductKeys.CONTAINS_CAFFEINE)));
        bundle.putBoolean(ProductKeys.CONTAINS_SWEETENERS,   Objects.requireNonNull((Boolean) productProperties.get(ProductKeys.CONTAINS_SWEETENERS)));
        bundle.putBoolean(ProductKeys.CONTAINS_ALCOHOL,      Objects.requireNonNull((Boolean) productProperties.get(ProductKeys.CONTAINS_ALCOHOL)));
        bundle.putBoolean(ProductKeys.IS_DRINK,      Objects.requireNonNull((Boolean) productProperties.get(ProductKeys.IS_DRINK)));

        bundle.putString(ProductKeys.VZ_STATUS,         Objects.requireNonNull((String) productProperties.get(ProductKeys.VZ_STATUS)));
        bundle.putString(ProductKeys.VZ_MESSAGE,          Objects.requireNonNull((String) productProperties.get(ProductKeys.VZ_MESSAGE)));

        // SCHEMAS is written with the Parcelable list method and read back the same way in
        // fromBundle, so the two calls must stay paired.
        bundle.putParcelableArrayList(ProductKeys.SCHEMAS,    (ArrayList) productProperties.get(ProductKeys.SCHEMAS));
        bundle.putStringArrayList(ProductKeys.DIETARY_CLAIMS, Objects.requireNonNull((ArrayList<String>) productProperties.get(ProductKeys.DIETARY_CLAIMS)));
    }

    /**
     * Keys absent from the bundle come back as Bundle defaults (0, 0.0, false, or null for strings
     * and lists), not the constructor's defaults such as -1 or "N". The result is a plain map, not
     * a ProductValues.
     */
    public static HashMap<String, Object> fromBundle(Bundle bundle) {
        return new HashMap<String, Object>() {{
            put(ProductKeys.BARCODE,    bundle.getString(ProductKeys.BARCODE));
            put(ProductKeys.NAME,       bundle.getString(ProductKeys.NAME));

            put(ProductKeys.FAV_GROUP,  bundle.getInt(ProductKeys.FAV_GROUP));
            put(ProductKeys.GROUP_ID,   bundle.getInt(ProductKeys.GROUP_ID));

            put(ProductKeys.VKJ_STATUS,       bundle.getDouble(ProductKeys.VKJ_STATUS));

            put(ProductKeys.ENERGY_KCAL,    bundle.getDouble(ProductKeys.ENERGY_KCAL));
            put(ProductKeys.ENERGY_KJ,      bundle.getDouble(ProductKeys.ENERGY_KJ));

            put(ProductKeys.FAT,            bundle.getDouble(ProductKeys.FAT));
            put(ProductKeys.FASAT,          bundle.getDouble(ProductKeys.FASAT));

            put(ProductKeys.CHOT,           bundle.getDouble(ProductKeys.CHOT));
            put(ProductKeys.SUGAR,          bundle.getDouble(ProductKeys.SUGAR));

            put(ProductKeys.FIBT,           bundle.getDouble(ProductKeys.FIBT));
            put(ProductKeys.PROT,           bundle.getDouble(ProductKeys.PROT));

            put(ProductKeys.SALT,           bundle.getDouble(ProductKeys.SALT));

            put(ProductKeys.ALCOHOL_CONTENT,          bundle.getDouble(ProductKeys.ALCOHOL_CONTENT));
            put(ProductKeys.IS_ALCOHOL,             bundle.getBoolean(ProductKeys.IS_ALCOHOL));

            put(ProductKeys.CONTAINS_CAFFEINE,       bundle.getBoolean(ProductKeys.CONTAINS_CAFFEINE));
            put(ProductKeys.CONTAINS_SWEETENERS,     bundle.getBoolean(ProductKeys.CONTAINS_SWEETENERS));
            put(ProductKeys.CONTAINS_ALCOHOL,        bundle.getBoolean(ProductKeys.CONTAINS_ALCOHOL));
            put(ProductKeys.IS_DRINK,        bundle.getBoolean(ProductKeys.IS_DRINK));

            put(ProductKeys.VZ_STATUS,        bundle.getString(ProductKeys.VZ_STATUS));
            put(ProductKeys.VZ_MESSAGE,         bundle.getString(ProductKeys.VZ_MESSAGE));

            put(ProductKeys.SCHEMAS,      bundle.getParcelableArrayList(ProductKeys.SCHEMAS));
            put(ProductKeys.DIETARY_CLAIMS,   bundle.getStringArrayList(ProductKeys.DIETARY_CLAIMS));
        }};
    }

    @Override
    public String toString() {
        return "ProductValues{" +
                "productProperties=" + productProperties +
                '}';
    }

    /**
     * Parcelable requires this field to be named CREATOR; newArray only allocates the array.
     */
    public static final Creator<ProductValues> CREATOR = new Creator<ProductValues>() {
        @Override
        public ProductValues createFromParcel(Parcel in) {
            // Reads back the map that writeToParcel wrote.
            ProductValues productValues = new ProductValues();
            // Strings, Integers, Doubles, Booleans and lists come back as the same types, so
            // saveToBundle's casts still hold after a parcel round trip.
            productValues.productProperties = in.readHashMap(ProductValues.class.getClassLoader());
            return productValues;
        }

        @Override
        public ProductValues[] newArray(int size) {
            return new ProductValues[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeMap writes each entry through Parcel.writeValue, so every value must be a type a
        // Parcel can hold; a null map, as the no-argument constructor leaves, reads back as null.
        parcel.writeMap(productProperties);
    }

}
