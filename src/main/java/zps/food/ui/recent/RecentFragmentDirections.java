/*
 * Builds the navigation requests that lead away from the recent-products screen. Two nested action
 * classes carry a ProductValues under the key "product_values", one toward the alcohol screen and
 * one toward the product info screen. The four global actions are passed straight through to
 * MobileNavigationDirections. Each action keeps its argument in a HashMap, and getArguments copies
 * it into a new Bundle on each call, so a setProductValues made after creation changes what is
 * sent.
 */
package zps.food.ui.recent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import zps.food.MobileNavigationDirections;
import zps.food.R;
import zps.food.util.ProductValues;

public class RecentFragmentDirections {
  /**
   * The private constructor means no instances are made; callers use only the static factory
   * methods.
   */
  private RecentFragmentDirections() {
  }

  /**
   * Accepts null, because this action's constructor stores the value without a check.
   */
  public static ActionNavigationRecentToNavigationAlcohol actionNavigationRecentToNavigationAlcohol(
      ProductValues product_values) {
    return new ActionNavigationRecentToNavigationAlcohol(product_values);
  }

  /**
   * Throws IllegalArgumentException for a null value, unlike the alcohol action.
   */
  public static ActionNavigationRecentToNavigationProductInfo actionNavigationRecentToNavigationProductInfo(
      ProductValues product_values) {
    return new ActionNavigationRecentToNavigationProductInfo(product_values);
  }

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

  public static class ActionNavigationRecentToNavigationAlcohol implements NavDirections {
    /**
     * The constructor puts the key "product_values", so it is present from creation on, and
     * setProductValues only overwrites it.
     */
    private final HashMap arguments = new HashMap();

    @SuppressLint("NewApi")
    private ActionNavigationRecentToNavigationAlcohol(ProductValues product_values) {
      this.arguments.put("product_values", product_values);
    }

    @SuppressLint("NewApi")
    @NonNull
    public ActionNavigationRecentToNavigationAlcohol setProductValues(
        @NonNull ProductValues product_values) {
      this.arguments.put("product_values", product_values);
      return this;
    }

    @SuppressLint("NewApi")
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("product_values")) {
        ProductValues product_values = (ProductValues) arguments.get("product_values");
        // Parcelable is tested first, and a null value always takes the putParcelable path.
        // Serializable is used only when ProductValues is not Parcelable, and a type that is
        // neither makes this call throw UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(ProductValues.class) || product_values == null) {
          __result.putParcelable("product_values", (Parcelable) Parcelable.class.cast(product_values));
        } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
          __result.putSerializable("product_values", (Serializable) Serializable.class.cast(product_values));
        } else {
          throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressLint("NewApi")
    @NonNull
    public ProductValues getProductValues() {
      // Reads straight from the map, so it returns whatever the constructor or the latest
      // setProductValues stored.
      return (ProductValues) arguments.get("product_values");
    }

    @SuppressLint("NewApi")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationRecentToNavigationAlcohol that = (ActionNavigationRecentToNavigationAlcohol) object;
      if (arguments.containsKey("product_values") != that.arguments.containsKey("product_values")) {
        return false;
      }
      // Values are compared with ProductValues.equals, and two nulls count as equal. Two instances
      // of this class always share the same action id, so the key and value checks decide the
      // result.
      if (getProductValues() != null ? !getProductValues().equals(that.getProductValues()) : that.getProductValues() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @SuppressLint("NewApi")
    @Override
    public int hashCode() {
      int result = 1;
      // The result starts at 1, becomes 31 plus the value's hash, then 31 times that plus the
      // action id. With a null value the result is 961 plus the action id.
      result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressLint("NewApi")
    @Override
    public String toString() {
      // Embeds the value's own toString, so printing an action prints the whole ProductValues.
      return "ActionNavigationRecentToNavigationAlcohol(actionId=" + getActionId() + "){"
          + "productValues=" + getProductValues()
          + "}";
    }

    @Override
    public int getActionId() {
      // The navigation graph's action id for the move to the alcohol screen; the navigation
      // component resolves the destination from it.
      return R.id.action_navigation_recent_to_navigation_alcohol;
    }
  }

  public static class ActionNavigationRecentToNavigationProductInfo implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressLint("NewApi")
    private ActionNavigationRecentToNavigationProductInfo(ProductValues product_values) {
      // Null is rejected here and in setProductValues, so this class's map only ever holds a
      // non-null value.
      if (product_values == null) {
          throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_values", product_values);
    }

    @SuppressLint("NewApi")
    @NonNull
    public ActionNavigationRecentToNavigationProductInfo setProductValues(
        @NonNull ProductValues product_values) {
      if (product_values == null) {
          throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_values", product_values);
      return this;
    }

    @SuppressLint("NewApi")
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("product_values")) {
        ProductValues product_values = (ProductValues) arguments.get("product_values");
        // The Bundle rules match the alcohol action; the null check in this condition never
        // matches here, because both writers reject null.
        if (Parcelable.class.isAssignableFrom(ProductValues.class) || product_values == null) {
          __result.putParcelable("product_values", (Parcelable) Parcelable.class.cast(product_values));
        } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
          __result.putSerializable("product_values", (Serializable) Serializable.class.cast(product_values));
        } else {
          throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressLint("NewApi")
    @NonNull
    public ProductValues getProductValues() {
      return (ProductValues) arguments.get("product_values");
    }

    @SuppressLint("NewApi")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationRecentToNavigationProductInfo that = (ActionNavigationRecentToNavigationProductInfo) object;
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

    @SuppressLint("NewApi")
    @Override
    public int hashCode() {
      int result = 1;
      // Uses the same hash as the alcohol action, so two actions with equal values get different
      // hashes only through their action ids.
      result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressLint("NewApi")
    @Override
    public String toString() {
      return "ActionNavigationRecentToNavigationProductInfo(actionId=" + getActionId() + "){"
          + "productValues=" + getProductValues()
          + "}";
    }

    @Override
    public int getActionId() {
      // The navigation graph's action id for the move to the product info screen.
      return R.id.action_navigation_recent_to_navigation_product_info;
    }
  }
}
