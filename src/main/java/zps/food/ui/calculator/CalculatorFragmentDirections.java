/*
 * Static factories for the navigation actions available from the calculator screen: one local
 * action to the nutrients info screen, and four global actions that are passed on to
 * MobileNavigationDirections. The private constructor means the class is only used through these
 * static methods.
 */
package zps.food.ui.calculator;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import zps.food.MobileNavigationDirections;
import zps.food.R;

public class CalculatorFragmentDirections {
  private CalculatorFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationCalculatorToNavigationNutrientsInfo() {
    // The action carries only its id, with no arguments; values are handed to the info screen
    // separately.
    return new ActionOnlyNavDirections(R.id.action_navigation_calculator_to_navigation_nutrients_info);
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
