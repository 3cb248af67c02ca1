/*
 * Holds the string keys shared by the product map in ProductValues, the Bundle written by
 * saveToBundle, and the lookups into the server's JSON answer and its COMPONENTS object, so all
 * three must agree on these spellings. Interface fields are implicitly public, static and final.
 */
package zps.food.util;

public interface ProductKeys {

    final static String BARCODE = "BARCODE";
    final static String NAME    = "NAME";

    final static String FAV_GROUP = "FAVOURITES_GROUP";
    final static String GROUP_ID  = "GROUP_ID";

    final static String VKJ_STATUS = "VKJ_STATUS";

    // ENERGY VALUES
    final static String ENERGY_KCAL    = "ENERACAL";
    /**
     * ENERGY_KCAL, ENERGY_KJ, FAT through PROT, and SALT are read from the parsed COMPONENTS map,
     * not from the top-level answer.
     */
    final static String ENERGY_KJ      = "ENERA";

    final static String FAT   = "FAT";
    final static String FASAT = "FASAT";

    final static String CHOT  = "CHOT";
    final static String SUGAR = "SUGAR";

    final static String FIBT  = "FIBT";
    final static String PROT  = "PROT";

    // SALT VALUES
    final static String SALT = "NA";

    final static String ALCOHOL_CONTENT   = "ALCOHOL_CONTENT";
    final static String IS_ALCOHOL        = "IS_ALCOHOL";
    final static String CAFFEINE_CONTENT  = "CAFFEINE_CONTENT";

    final static String CONTAINS_CAFFEINE = "CONTAINS_CAFFEINE";
    final static String CONTAINS_SWEETENERS = "CONTAINS_SWEETENERS";
    final static String CONTAINS_ALCOHOL  = "CONTAINS_ALCOHOL";

    final static String IS_DRINK        = "IS_DRINK";
    final static String VZ_STATUS       = "VZ_STATUS";
    final static String VZ_MESSAGE      = "VZ_MESSAGE";
    final static String SCHEMAS         = "SCHEMAS";
    final static String DIETARY_CLAIMS  = "DIETARY_CLAIMS";
    final static String COMMERCIAL_NAME = "COMMERCIAL_NAME";
}
