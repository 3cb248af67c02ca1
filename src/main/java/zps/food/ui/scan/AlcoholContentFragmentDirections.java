/*
 * Exposes the four global navigation actions under this fragment's own class. Each method passes
 * the call straight to the matching MobileNavigationDirections factory and returns that result
 * unchanged, so callers here need not name the graph-wide class.
 */
package zps.food.ui.scan;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import zps.food.MobileNavigationDirections;

public class AlcoholContentFragmentDirections {
  private AlcoholContentFragmentDirections() {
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
