/*
 * Builds the navigation actions that lead away from the favourites screen: two that carry a
 * ProductValues argument, to the product info and alcohol screens, and four global ones handed on
 * to MobileNavigationDirections. Each action class keeps its argument in a map under the key
 * "product_values", turns it into a Bundle in getArguments, and compares by argument and action
 * id. Callers get instances only through the static factories, since the action constructors are
 * private.
 */
package zps.food.ui.favourites;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import zps.food.MobileNavigationDirections;
import zps.food.R;
import zps.food.util.ProductValues;

public class FavouritesFragmentDirections {
  /**
   * Private so the class is used only through its static methods.
   */
  private FavouritesFragmentDirections() {
  }

  @NonNull
  public static ActionNavigationFavouritesToNavigationProductInfo actionNavigationFavouritesToNavigationProductInfo(
      @NonNull ProductValues productValues) {
    return new ActionNavigationFavouritesToNavigationProductInfo(productValues);
  }

  @NonNull
  public static ActionNavigationFavouritesToNavigationAlcohol actionNavigationFavouritesToNavigationAlcohol(
      @NonNull ProductValues productValues) {
    return new ActionNavigationFavouritesToNavigationAlcohol(productValues);
  }

  @NonNull
  public static NavDirections actionGlobalNavigationFavourites() {
    // Global actions are shared with the whole navigation graph, so these only pass the call on.
    return MobileNavigationDirections.actionGlobalNavigationFavourites();
  }

  @NonNull
  public static NavDirections actionGlobalNavigationRecent() {
    return MobileNavigationDirections.actionGlobalNavigationRecent();
  }

  @NonNull
  public static NavDirections actionGlobalNavigationScan() {
    return MobileNavigationDirections.actionGlobalNavigationScan();
  }

  @NonNull
  public static NavDirections actionGlobalNavigationCalculator() {
    return MobileNavigationDirections.actionGlobalNavigationCalculator();
  }

  public static class ActionNavigationFavouritesToNavigationProductInfo implements NavDirections {
    /**
     * Raw map keyed by argument name; the constructor always puts the key.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavigationFavouritesToNavigationProductInfo(@NonNull ProductValues productValues) {
      // Rejects null at run time as well, whatever the annotation says.
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_values", productValues);
    }

    @NonNull
    public ActionNavigationFavouritesToNavigationProductInfo setProductValues(
        @NonNull ProductValues productValues) {
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      // Overwrites the stored value and returns this so calls can be chained.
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
        // Checked on the class, not the value, so the branch is the same for every call;
        // Parcelable wins over Serializable, and a null value is put as a null Parcelable.
        if (Parcelable.class.isAssignableFrom(ProductValues.class) || productValues == null) {
          __result.putParcelable("product_values", Parcelable.class.cast(productValues));
        } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
          __result.putSerializable("product_values", Serializable.class.cast(productValues));
        } else {
          // Reached only when ProductValues implements neither interface.
          throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ProductValues getProductValues() {
      // Returns whatever the map holds under the key, cast to ProductValues.
      return (ProductValues) arguments.get("product_values");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationFavouritesToNavigationProductInfo that = (ActionNavigationFavouritesToNavigationProductInfo) object;
      // Key presence is compared first, so a missing key and a stored null differ.
      if (arguments.containsKey("product_values") != that.arguments.containsKey("product_values")) {
        return false;
      }
      if (getProductValues() != null ? !getProductValues().equals(that.getProductValues()) : that.getProductValues() != null) {
        return false;
      }
      // The id is a constant of this class, so after the class check this compares equal values.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Standard 31-based hash; with a null value the result is 31 * (31 * 1 + 0) + actionId, that
      // is 961 plus the id.
      result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavigationFavouritesToNavigationProductInfo(actionId=" + getActionId() + "){"
          + "productValues=" + getProductValues()
          + "}";
    }

    @Override
    public int getActionId() {
      // Resource id of the favourites to product info action in the navigation graph.
      return R.id.action_navigation_favourites_to_navigation_product_info;
    }
  }

  public static class ActionNavigationFavouritesToNavigationAlcohol implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionNavigationFavouritesToNavigationAlcohol(@NonNull ProductValues productValues) {
      // Stores the value as given with no null check, unlike the product info action; a stored
      // null goes through the Parcelable branch of getArguments.
      this.arguments.put("product_values", productValues);
    }

    @NonNull
    public ActionNavigationFavouritesToNavigationAlcohol setProductValues(
        @NonNull ProductValues productValues) {
      // Same as the constructor: the value replaces the old one, and this is returned for
      // chaining.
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
        // Same class-based choice as the other action: Parcelable first, then Serializable.
        if (Parcelable.class.isAssignableFrom(ProductValues.class) || productValues == null) {
          __result.putParcelable("product_values", Parcelable.class.cast(productValues));
        } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
          __result.putSerializable("product_values", Serializable.class.cast(productValues));
        } else {
          throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ProductValues getProductValues() {
      // Returns the stored value, which can be null here since nothing rejects it.
      return (ProductValues) arguments.get("product_values");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationFavouritesToNavigationAlcohol that = (ActionNavigationFavouritesToNavigationAlcohol) object;
      // Key presence first, then the values themselves, then the action id.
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
      // Same hash scheme as the other action, so the two differ only through their action ids and
      // values.
      result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavigationFavouritesToNavigationAlcohol(actionId=" + getActionId() + "){"
          + "productValues=" + getProductValues()
          + "}";
    }

    @Override
    public int getActionId() {
      // Resource id of the favourites to alcohol action in the navigation graph.
      return R.id.action_navigation_favourites_to_navigation_alcohol;
    }
  }
}
