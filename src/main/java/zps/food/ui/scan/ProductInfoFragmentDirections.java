/*
 * Supplies the navigation actions available from the product-info screen as static factories
 * returning NavDirections. One is a local action built from its resource id; the rest delegate to
 * the matching global actions in MobileNavigationDirections.
 */
package zps.food.ui.scan;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import zps.food.MobileNavigationDirections;
import zps.food.R;

public class ProductInfoFragmentDirections {
  /**
   * The private constructor means the class is only used through its static methods.
   */
  private ProductInfoFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionProductInfoToNavigationNutrientsInfo() {
    return new ActionOnlyNavDirections(R.id.action_product_info_to_navigation_nutrients_info);
  }

  @NonNull
  public static NavDirections actionGlobalNavigationCalculator() {
    return MobileNavigationDirections.actionGlobalNavigationCalculator();
  }

  @NonNull
  public static NavDirections actionGlobalNavigationFavourites() {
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
}
