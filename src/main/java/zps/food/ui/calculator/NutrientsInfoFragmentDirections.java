/*
 * A static-only, non-instantiable class that hands out the four global navigation actions from
 * this fragment by forwarding each call to MobileNavigationDirections.
 */
package zps.food.ui.calculator;

import androidx.navigation.NavDirections;

import zps.food.MobileNavigationDirections;

public class NutrientsInfoFragmentDirections {
  private NutrientsInfoFragmentDirections() {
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
}
