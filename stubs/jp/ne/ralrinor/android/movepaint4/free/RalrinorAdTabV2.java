// Stand-in for the ad tab, whose ad network can't be had here: it shows no ad, so it never
// holds a finish screen (isBead stays false) and showFinish only finishes the activity.
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.widget.LinearLayout;

public class RalrinorAdTabV2 {
	public boolean isBead = false;
	private Activity act;

	public RalrinorAdTabV2(Activity act, Activity parent, LinearLayout ll) {
		this.act = act;
	}

	public void start() {
	}

	public void resume() {
	}

	public void restart() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public void showFinish() {
		act.finish();
	}
}
