/*
 * Detects a tablet as an xlarge screen on Honeycomb or later. Both constants are looked up by
 * reflection at run time, and any exception during a lookup makes the answer false.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class GlobalsTab {

	/**
	 * @return タブレットかどうか
	 */
	static public boolean isTablet(Context context) {
		if( ! isHoneycombAndOver() )
			return false;

		try {
			// Read by reflection; if the field cannot be found, the catch below turns the failure
			// into false.
			final int valXlarge = Configuration.class.getField("SCREENLAYOUT_SIZE_XLARGE").getInt(null);
			return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == valXlarge);
		} catch(Exception e) {}

		return false;
	}

	/**
	 * @return
	 *     HONEYCOMB以上かどうか
	 */
	static public boolean isHoneycombAndOver() {
		try {
			final int valHoneyComb = Build.VERSION_CODES.class.getField("HONEYCOMB").getInt(null);
			return Build.VERSION.SDK_INT >= valHoneyComb;
		} catch(Exception e) {}
		return false;
	}

	static public void displayDebugBtns(Activity con, RalrinorAdTabV2 atechad)
	{
	}

}
