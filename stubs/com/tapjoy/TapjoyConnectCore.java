// Stand-in for the reward-points service (com.tapjoy), which can't be had here: the user id and
// the parameters that the offers page is opened with.
package com.tapjoy;

import java.util.UUID;

public class TapjoyConnectCore {
	private static final String userID = UUID.randomUUID().toString();

	public static String getUserID() {
		return userID;
	}

	public static String getURLParams() {
		return "app_id=" + TapjoyConnect.appID + "&user_id=" + userID;
	}
}
