// Stand-in for the reward-points service's notifier (com.tapjoy), which can't be had here:
// answers to a spend.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
