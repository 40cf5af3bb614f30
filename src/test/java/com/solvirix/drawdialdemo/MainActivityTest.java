/*
 * Launches MainActivity under Robolectric with the posting surface shadow, checks one full frame
 * of readings, and checks that rendering stops once the surface is destroyed. launch and
 * firstFrame are shared with DialViewTest. launch takes the first child of the content view as the
 * dial. firstFrame fires the surface-created callbacks, waits for a posted canvas and flattens it
 * to text.
 */
package com.solvirix.drawdialdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.util.Arrays;

import com.solvirix.stubs.ShadowPostingSurfaceView;
import com.solvirix.stubs.ShadowPostingSurfaceView.PostingHolder;
import com.solvirix.view.DialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingSurfaceView.class)
public class MainActivityTest {
	static DialView launch() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Assumes the layout's root view is the DialView; the cast fails otherwise.
		return (DialView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The first frame after the surface is created: what it draws, then each text on a line. */
	static String firstFrame(DialView dial) throws InterruptedException {
		PostingHolder holder = (PostingHolder) dial.getHolder();
		holder.create();
		ShadowCanvas frame = Shadows.shadowOf(holder.awaitFrame());
		StringBuilder shown = new StringBuilder(frame.getDescription());
		for (int i = 0; i < frame.getTextHistoryCount(); i++) {
			shown.append('\n').append(frame.getDrawnTextEvent(i).text);
		}
		return shown.toString();
	}

	@Test
	public void showsTheReadingsUntilTheSurfaceIsDestroyed() throws Exception {
		DialView dial = launch();
		dial.setSpeed(60000);
		dial.setCap(57);
		dial.setMileage(123);
		dial.setTemperature(30);
		dial.setWarnLoad(true);
		String shown = firstFrame(dial);

		DisplayMetrics dm = dial.getResources().getDisplayMetrics();
		// The 480 by 270 background is scaled to the screen, so a 960 by 540 display expects
		// "post=[scale 2.0 2.0".
		assertTrue(shown, shown.contains("drawable/signsec_dashboard_01 at (0,0) with width 480 and height 270"
				+ " using matrix Matrix[pre=[], set={}, post=[scale " + dm.widthPixels / 480f + " " + dm.heightPixels / 270f));
		for (String part : new String[] { "drawable/signsec_pointer_01", "drawable/cap50", "drawable/warn_btok",
				"drawable/warn_load", "\nRange:123km\n", "\nTemp:30°C\n", "\n60\n", "\n57%" }) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		// (?s) lets .* span newlines, so this passes when any line is two digits, a colon and two
		// digits.
		assertTrue(shown, shown.matches("(?s).*\n\\d\\d:\\d\\d\n.*"));

		PostingHolder holder = (PostingHolder) dial.getHolder();
		holder.destroy();
		// The count is taken after destroy returns. It must not grow during the 200 ms sleep, and
		// no thread may still be inside DialView.run.
		int frames = holder.frames;
		assertEquals(0, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(DialView.class.getName()) && f.getMethodName().equals("run"))).count());
		Thread.sleep(200);
		assertEquals(frames, holder.frames);
	}
}
