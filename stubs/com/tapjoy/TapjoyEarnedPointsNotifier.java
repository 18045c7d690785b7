// Stand-in for the reward-points service's notifier (com.tapjoy), which can't be had here:
// told of points earned.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
