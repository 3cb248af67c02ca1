/*
 * Builds the navigation actions that leave the scan screen, each a NavDirections pairing a
 * destination action id with an argument Bundle. The two local actions keep their single
 * "product_values" argument in a raw map and turn it into a Bundle only when getArguments is
 * called. The four global actions return what MobileNavigationDirections returns. A caller builds
 * an action with a static factory, may replace the product through its setter, and hands it to the
 * navigation controller, which reads getActionId and getArguments.
 */
package zps.food.ui.scan;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import zps.food.MobileNavigationDirections;
import zps.food.R;
import zps.food.util.ProductValues;

public class ScanFragmentDirections {
  /**
   * Private so the class is used only through its static factories.
   */
  private ScanFragmentDirections() {
  }

  /**
   * Throws IllegalArgumentException for a null product because the constructor rejects it; the
   * alcohol action below accepts null.
   */
  public static ActionNavigationScanToProductInfo actionNavigationScanToProductInfo(
      ProductValues productValues) {
    return new ActionNavigationScanToProductInfo(productValues);
  }

  public static ActionNavigationScanToNavigationAlcohol actionNavigationScanToNavigationAlcohol(
      ProductValues productValues) {
    return new ActionNavigationScanToNavigationAlcohol(productValues);
  }

  /**
   * These delegates let the scan screen reach the shared global actions without naming
   * MobileNavigationDirections.
   */
  public static NavDirections actionGlobalNavigationCalculator() {
    return MobileNavigationDirections.actionGlobalNavigationCalculator();
  }

  public static NavDirections actionGlobalNavigationFavourites() {
    return MobileNavigationDirections.actionGlobalNavigationFavourites();
  }

  public static NavDirections actionGlobalNavigationRecent() {
    return MobileNavigationDirections.actionGlobalNavigationRecent();
  }

  public static NavDirections actionGlobalNavigationScan() {
    return MobileNavigationDirections.actionGlobalNavigationScan();
  }

  public static class ActionNavigationScanToProductInfo implements NavDirections {
    /**
     * Raw map keyed by argument name, so each put and typed read carries an unchecked cast; equals
     * compares whether the key is present, not just its value.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionNavigationScanToProductInfo(@NonNull ProductValues productValues) {
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      // The key is always set here, so getArguments always writes a "product_values" entry for
      // this action.
      this.arguments.put("product_values", productValues);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionNavigationScanToProductInfo setProductValues(@NonNull ProductValues productValues) {
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_values", productValues);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("product_values")) {
        ProductValues productValues = (ProductValues) arguments.get("product_values");
        // ProductValues implements Parcelable, so this branch is taken for every value and the
        // Serializable and exception branches are not reached for this type.
        if (Parcelable.class.isAssignableFrom(ProductValues.class) || productValues == null) {
          __result.putParcelable("product_values", (Parcelable) Parcelable.class.cast(productValues));
        } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
          __result.putSerializable("product_values", (Serializable) Serializable.class.cast(productValues));
        } else {
          throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ProductValues getProductValues() {
      return (ProductValues) arguments.get("product_values");
    }

    @Override
    public int getActionId() {
      return R.id.action_navigation_scan_to_product_info;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationScanToProductInfo that = (ActionNavigationScanToProductInfo) object;
      if (arguments.containsKey("product_values") != that.arguments.containsKey("product_values")) {
        return false;
      }
      // ProductValues does not override equals, so two actions holding different ProductValues
      // instances compare unequal even when their maps match.
      if (getProductValues() != null ? !getProductValues().equals(that.getProductValues()) : that.getProductValues() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: a null product with action id A gives 31 * (31 * 1 + 0) + A = 961 + A.
      result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavigationScanToProductInfo(actionId=" + getActionId() + "){"
          + "productValues=" + getProductValues()
          + "}";
    }
  }

  public static class ActionNavigationScanToNavigationAlcohol implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionNavigationScanToNavigationAlcohol(@Nullable ProductValues productValues) {
      this.arguments.put("product_values", productValues);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionNavigationScanToNavigationAlcohol setProductValues(@Nullable ProductValues productValues) {
      this.arguments.put("product_values", productValues);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("product_values")) {
        ProductValues productValues = (ProductValues) arguments.get("product_values");
        // A null value takes this branch through the null test and is stored as a null Parcelable.
        if (Parcelable.class.isAssignableFrom(ProductValues.class) || productValues == null) {
          __result.putParcelable("product_values", (Parcelable) Parcelable.class.cast(productValues));
        } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
          __result.putSerializable("product_values", (Serializable) Serializable.class.cast(productValues));
        } else {
          throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ProductValues getProductValues() {
      return (ProductValues) arguments.get("product_values");
    }

    @Override
    public int getActionId() {
      // Only this action id and the nullability of the argument differ from the product-info
      // action; equals, hashCode and the Bundle conversion follow the same rules.
      return R.id.action_navigation_scan_to_navigation_alcohol;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationScanToNavigationAlcohol that = (ActionNavigationScanToNavigationAlcohol) object;
      if (arguments.containsKey("product_values") != that.arguments.containsKey("product_values")) {
        return false;
      }
      if (getProductValues() != null ? !getProductValues().equals(that.getProductValues()) : that.getProductValues() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavigationScanToNavigationAlcohol(actionId=" + getActionId() + "){"
          + "productValues=" + getProductValues()
          + "}";
    }
  }
}
