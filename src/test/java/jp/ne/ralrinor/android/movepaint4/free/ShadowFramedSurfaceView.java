/*
 * getHolder makes the static bitmap on its first call and returns this view's one holder, so a
 * render thread must get the holder before calling lockCanvas, which wraps that same bitmap in a
 * fresh Canvas each frame; every shadowed view shares the bitmap.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface for tests: its holder hands the render thread a Canvas over frame, a
 * 320x470 bitmap, and counts the frames posted.
 */
@Implements(SurfaceView.class)
public class ShadowFramedSurfaceView extends ShadowSurfaceView {
	static Bitmap frame;
	/**
	 * Incremented on the render thread and read by the test thread, hence volatile.
	 */
	static volatile int frames;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
			frames++;
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		if (frame == null) frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		return holder;
	}
}
