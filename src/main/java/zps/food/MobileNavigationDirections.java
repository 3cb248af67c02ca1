/*
 * Static factories returning NavDirections for the four global actions, one per top-level page;
 * each carries only its action id and no arguments, so NavController.navigate goes to that
 * action's destination.
 */
package zps.food;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/* Associates global navigation action IDs with fragments. */
public class MobileNavigationDirections {
  /**
   * Private constructor: only the static methods are meant to be used.
   */
  private MobileNavigationDirections() {
  }

  public static NavDirections actionGlobalNavigationCalculator() {
    return new ActionOnlyNavDirections(R.id.action_global_navigation_calculator);
  }

  public static NavDirections actionGlobalNavigationFavourites() {
    return new ActionOnlyNavDirections(R.id.action_global_navigation_favourites);
  }

  public static NavDirections actionGlobalNavigationRecent() {
    return new ActionOnlyNavDirections(R.id.action_global_navigation_recent);
  }

  public static NavDirections actionGlobalNavigationScan() {
    return new ActionOnlyNavDirections(R.id.action_global_navigation_scan);
  }
}
