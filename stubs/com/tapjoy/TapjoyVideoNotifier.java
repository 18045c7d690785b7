// Stand-in for the reward-points service's notifier (com.tapjoy), which can't be had here:
// told how the service's video loads.
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoReady();
	void videoError(int statusCode);
	void videoComplete();
}
