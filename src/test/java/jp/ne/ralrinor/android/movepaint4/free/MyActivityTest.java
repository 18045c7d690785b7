package jp.ne.ralrinor.android.movepaint4.free;

import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	@Test
	public void startsWithMyViewUnderMySurfaceView() {
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertTrue(((LinearLayout)a.findViewById(R.id.id_llb)).getChildAt(0) instanceof MyView);
		assertTrue(((LinearLayout)a.findViewById(R.id.id_llf)).getChildAt(0) instanceof MySurfaceView);
	}
}
