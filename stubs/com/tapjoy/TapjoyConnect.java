// Stand-in for the reward-points service (com.tapjoy), which can't be had here. It keeps the
// balance in memory: it starts unpaid (0), only a test's own call to setTapPoints gives points
// and only setFailure makes the service fail. It answers on a worker thread, as the service
// does; no video loads here.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	static String appID;
	private static TapjoyConnect instance;
	private static int tapPoints = 0;
	private static String failure = null;

	/**
	 * Ignores context and secretKey and connects to nothing; the real call uses them to register
	 * the app with the service.
	 */
	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		TapjoyConnect.appID = appID;
		if (instance == null) instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** For tests only: sets the balance. */
	public static synchronized void setTapPoints(int points) {
		tapPoints = points;
	}

	/** For tests only: while error is not null, every query and spend fails with it. */
	public static synchronized void setFailure(String error) {
		failure = error;
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		new Thread(new Runnable() {
			public void run() {
				String error;
				int points;
				synchronized (TapjoyConnect.class) {
					error = failure;
					points = tapPoints;
				}
				if (error != null) notifier.getUpdatePointsFailed(error);
				else notifier.getUpdatePoints("points", points);
			}
		}).start();
	}

	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
		new Thread(new Runnable() {
			public void run() {
				String error = null;
				int points;
				synchronized (TapjoyConnect.class) {
					if (failure != null) error = failure;
					else if (tapPoints < amount) error = "Balance too low";
					else tapPoints -= amount;
					points = tapPoints;
				}
				if (error != null) notifier.getSpendPointsResponseFailed(error);
				else notifier.getSpendPointsResponse("points", points);
			}
		}).start();
	}

	/**
	 * Empty, so the notifier never hears videoReady, videoError or videoComplete, unlike the real
	 * service, which reports through it how the video loads.
	 */
	public void initVideoAd(TapjoyVideoNotifier notifier) {
	}
}
