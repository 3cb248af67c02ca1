/*
 * Carries one required navigation argument, a ProductValues stored under the key "product_values",
 * between a Bundle or SavedStateHandle and typed access. fromBundle and fromSavedStateHandle copy
 * that key into the private map and throw IllegalArgumentException when it is absent. toBundle and
 * toSavedStateHandle write it back out, choosing the Parcelable or Serializable path by which
 * interface the ProductValues type implements. The nested Builder either copies another instance's
 * map or starts from a given ProductValues, and build passes its map to the private constructor,
 * so all of an instance's state lives in that one map.
 */
package zps.food.ui.scan;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import zps.food.util.ProductValues;

/**
 * Equality, hashing and toString read the value through getProductValues, so two instances are
 * compared only by the stored ProductValues and by whether the key is present.
 */
public class AlcoholContentFragmentArgs implements NavArgs {
  @SuppressWarnings("MismatchedReadAndWriteOfArray")
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance for the static factories, which fill the map themselves before returning it.
   */
  private AlcoholContentFragmentArgs() {
  }

  @SuppressWarnings("unused")
  private AlcoholContentFragmentArgs(@NonNull HashMap argumentsMap) {
    // Copies the Builder's entries into this instance's own map, so later puts on the Builder do
    // not reach an instance that was already built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unused")
  public static AlcoholContentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AlcoholContentFragmentArgs __result = new AlcoholContentFragmentArgs();
    // The class loader is set first so the bundle can unparcel the app's own ProductValues class
    // when get is called below.
    bundle.setClassLoader(AlcoholContentFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("product_values")) {
      ProductValues productValues;
      // The check depends only on the ProductValues type, not on the value, so for a given build
      // it either always passes or always throws.
      if (Parcelable.class.isAssignableFrom(ProductValues.class) || Serializable.class.isAssignableFrom(ProductValues.class)) {
        // A null stored under the key passes the cast and is kept as null.
        productValues = (ProductValues) bundle.get("product_values");
      } else {
        throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("product_values", productValues);
    } else {
      throw new IllegalArgumentException("Required argument \"product_values\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static AlcoholContentFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    AlcoholContentFragmentArgs __result = new AlcoholContentFragmentArgs();
    if (savedStateHandle.contains("product_values")) {
      ProductValues productValues;
      // The handle's generic get returns the value directly, so there is no type check or
      // class-loader step as in fromBundle.
      productValues = savedStateHandle.get("product_values");
      __result.arguments.put("product_values", productValues);
    } else {
      throw new IllegalArgumentException("Required argument \"product_values\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public ProductValues getProductValues() {
    // Returns null both when null was stored and when the key was never set.
    return (ProductValues) arguments.get("product_values");
  }

  @SuppressWarnings({"unchecked", "unused"})
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // With no key in the map, the result is an empty Bundle.
    if (arguments.containsKey("product_values")) {
      ProductValues productValues = (ProductValues) arguments.get("product_values");
      // A null value takes the Parcelable branch whatever the type implements, so null is written
      // under the key instead of reaching the throw.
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

  @SuppressWarnings({"unchecked", "unused"})
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("product_values")) {
      ProductValues productValues = (ProductValues) arguments.get("product_values");
      // Same branch order as toBundle, so a null is also stored here as a null entry.
      if (Parcelable.class.isAssignableFrom(ProductValues.class) || productValues == null) {
        __result.set("product_values", Parcelable.class.cast(productValues));
      } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
        __result.set("product_values", Serializable.class.cast(productValues));
      } else {
        throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AlcoholContentFragmentArgs that = (AlcoholContentFragmentArgs) object;
    // An instance holding an explicit null and one with no key both return null from
    // getProductValues, but this check still tells them apart.
    if (arguments.containsKey("product_values") != that.arguments.containsKey("product_values")) {
      return false;
    }
    // Null-safe comparison: two nulls count as equal, otherwise ProductValues.equals decides.
    if (getProductValues() != null ? !getProductValues().equals(that.getProductValues()) : that.getProductValues() != null) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("deprecation")
  @Override
  public int hashCode() {
    int result = 1;
    // Uses the 31-multiplier scheme with one field. A null value hashes to 31*1+0 = 31; any other
    // value hashes to 31 plus its own hashCode.
    result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
    return result;
  }

  @SuppressWarnings("deprecation")
  @Override
  public String toString() {
    return "AlcoholContentFragmentArgs{"
        + "productValues=" + getProductValues()
        + "}";
  }

  /**
   * Every Builder starts from either an existing instance's map or a required ProductValues, so a
   * freshly built instance has the key set.
   */
  public static final class Builder {
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final HashMap arguments = new HashMap();

    public Builder(AlcoholContentFragmentArgs original) {
      // Reads the other instance's private map directly. putAll copies only the references, so
      // both maps share the same ProductValues object.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull ProductValues productValues) {
      this.arguments.put("product_values", productValues);
    }

    @NonNull
    public AlcoholContentFragmentArgs build() {
      // Each call builds a new instance from a copy of the current map, so one Builder can produce
      // several independent results.
      AlcoholContentFragmentArgs result = new AlcoholContentFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setProductValues(@NonNull ProductValues productValues) {
      this.arguments.put("product_values", productValues);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ProductValues getProductValues() {
      return (ProductValues) arguments.get("product_values");
    }
  }
}
