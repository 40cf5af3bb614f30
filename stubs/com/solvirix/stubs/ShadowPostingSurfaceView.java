/*
 * Stand-in for the Android compositor, the host part that gives a SurfaceView its surface. It is a
 * Robolectric shadow of SurfaceView for tests: Robolectric's own holder gives no canvas, so a
 * render thread would post nothing. This holder gives a Canvas on a Bitmap of the locked rect,
 * keeps the last posted frame and counts the frames, and does the host's part of calling the
 * callbacks when the surface is created and destroyed.
 */
package com.solvirix.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPostingSurfaceView extends ShadowSurfaceView {
	private final PostingHolder postingHolder = new PostingHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return postingHolder;
	}

	public static class PostingHolder extends FakeSurfaceHolder {
		public volatile Canvas posted;
		public volatile int frames;
		private boolean created;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted = canvas;
			frames++;
		}

		public void create() {
			created = true;
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
		}

		/** Like the host, tells only of a surface that was created. */
		public void destroy() {
			if (!created) {
				return;
			}
			created = false;
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}

		/** Waits, at most five seconds, until a frame is posted; gives the last. */
		public Canvas awaitFrame() throws InterruptedException {
			for (int i = 0; i < 500 && frames == 0; i++) {
				Thread.sleep(10);
			}
			return posted;
		}
	}
}
