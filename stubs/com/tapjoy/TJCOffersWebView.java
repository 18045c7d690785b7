// Stand-in for the reward-points service's offers page (com.tapjoy), which can't be had here:
// a plain screen that names the user it was opened for.
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TJCOffersWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("Offers for " + getIntent().getStringExtra("USER_ID"));
		setContentView(tv);
	}
}
