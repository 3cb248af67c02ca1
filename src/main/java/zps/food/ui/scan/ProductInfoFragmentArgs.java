/*
 * Carries the one required "product_values" argument of the product-info screen between a
 * navigation Bundle or SavedStateHandle and a typed ProductValues. fromBundle and
 * fromSavedStateHandle read the key into a private map and reject an absent or null value.
 * toBundle and toSavedStateHandle write it back as Parcelable or Serializable. The Builder creates
 * or copies instances without a Bundle. Equality and hashing depend only on the stored
 * ProductValues.
 */
package zps.food.ui.scan;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import zps.food.util.ProductValues;

public class ProductInfoFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name, holding at most the "product_values" entry; every factory here
   * stores a non-null value under it.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private ProductInfoFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ProductInfoFragmentArgs(HashMap argumentsMap) {
    // putAll fills this instance's own map, so a Builder that keeps changing its map after build()
    // does not alter arguments already built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static ProductInfoFragmentArgs fromBundle(Bundle bundle) {
    ProductInfoFragmentArgs __result = new ProductInfoFragmentArgs();
    // The class loader is set before reading so the Bundle can unmarshal the app's ProductValues
    // class.
    bundle.setClassLoader(ProductInfoFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("product_values")) {
      ProductValues productValues;
      // The test depends only on the ProductValues type, so every call gives the same outcome;
      // only a type that is neither Parcelable nor Serializable reaches the exception.
      if (Parcelable.class.isAssignableFrom(ProductValues.class) || Serializable.class.isAssignableFrom(ProductValues.class)) {
        productValues = (ProductValues) bundle.get("product_values");
      } else {
        throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present but mapped to null is rejected like a missing key, so arguments read
      // here never return null from getProductValues.
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("product_values", productValues);
    } else {
      throw new IllegalArgumentException("Required argument \"product_values\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static ProductInfoFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    ProductInfoFragmentArgs __result = new ProductInfoFragmentArgs();
    // Unlike fromBundle, there is no class-loader setup or type test; the stored value is cast
    // straight to ProductValues.
    if (savedStateHandle.contains("product_values")) {
      ProductValues productValues;
      productValues = (ProductValues) savedStateHandle.get("product_values");
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("product_values", productValues);
    } else {
      throw new IllegalArgumentException("Required argument \"product_values\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings({
      "unchecked",
      "GetterOnBuilder"
  })
  public ProductValues getProductValues() {
    // The cast is unchecked because the map is raw; the result is null only when no entry exists.
    return (ProductValues) arguments.get("product_values");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // A missing key gives an empty Bundle rather than an exception.
    if (arguments.containsKey("product_values")) {
      ProductValues productValues = (ProductValues) arguments.get("product_values");
      // Parcelable is tried first, so a type implementing both interfaces is stored as Parcelable;
      // a null value also takes this branch, since casting null succeeds.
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
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("product_values")) {
      ProductValues productValues = (ProductValues) arguments.get("product_values");
      if (Parcelable.class.isAssignableFrom(ProductValues.class) || productValues == null) {
        __result.set("product_values", (Parcelable) Parcelable.class.cast(productValues));
      } else if (Serializable.class.isAssignableFrom(ProductValues.class)) {
        __result.set("product_values", (Serializable) Serializable.class.cast(productValues));
      } else {
        throw new UnsupportedOperationException(ProductValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ProductInfoFragmentArgs that = (ProductInfoFragmentArgs) object;
    // An entry mapped to null and a missing entry read the same through getProductValues, so key
    // presence is compared separately.
    if (arguments.containsKey("product_values") != that.arguments.containsKey("product_values")) {
      return false;
    }
    if (getProductValues() != null ? !getProductValues().equals(that.getProductValues()) : that.getProductValues() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Gives 31 plus the value's hash, or 31 when no value is stored; for a value hashing to 5 this
    // is 31 * 1 + 5 = 36.
    result = 31 * result + (getProductValues() != null ? getProductValues().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ProductInfoFragmentArgs{"
        + "productValues=" + getProductValues()
        + "}";
  }

  /**
   * Mutable holder for the argument; each build() call copies the current map into a separate
   * ProductInfoFragmentArgs.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(ProductInfoFragmentArgs original) {
      // Only the map entries are copied, so the ProductValues object itself is shared with the
      // original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(ProductValues productValues) {
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_values", productValues);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ProductInfoFragmentArgs build() {
      ProductInfoFragmentArgs result = new ProductInfoFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setProductValues(@NonNull ProductValues productValues) {
      // @NonNull does not stop a null at runtime, hence the explicit check.
      if (productValues == null) {
        throw new IllegalArgumentException("Argument \"product_values\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_values", productValues);
      return this;
    }

    @SuppressWarnings({
        "unchecked",
        "GetterOnBuilder"
    })
    @NonNull
    public ProductValues getProductValues() {
      return (ProductValues) arguments.get("product_values");
    }
  }
}
