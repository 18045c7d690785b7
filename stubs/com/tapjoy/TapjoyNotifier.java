// Stand-in for the reward-points service's notifier (com.tapjoy), which can't be had here:
// answers to a balance query.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
