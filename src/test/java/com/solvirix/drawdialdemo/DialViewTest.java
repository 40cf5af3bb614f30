/*
 * Exercises DialView's public fields and setters on a view taken from a launched MainActivity,
 * checking the numbers it derives and what its first frame draws. The field initializer gives each
 * test a fresh view, and the @After step destroys its surface so no rendering outlives the test. A
 * frame is read as text: the shadow canvas description, then each drawn string on its own line.
 */
package com.solvirix.drawdialdemo;

import static com.solvirix.drawdialdemo.MainActivityTest.firstFrame;
import static com.solvirix.drawdialdemo.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvirix.stubs.ShadowPostingSurfaceView;
import com.solvirix.view.DialView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingSurfaceView.class)
public class DialViewTest {
	private final DialView dial = launch();

	@After
	public void stop() {
		((ShadowPostingSurfaceView.PostingHolder) dial.getHolder()).destroy();
	}

	@Test
	public void needleEasesToTheSpeedAndRestsAtZero() {
		dial.setSpeed(8700);
		assertEquals(8, dial.Speed_KM_H);
		assertEquals(346, dial.bigDialDegrees);
		// The first smoothing step is expected to land on 247; from 350 a step moves one degree
		// toward bigDialDegrees 346, giving 349.
		dial.Speed_Smooth();
		assertEquals(247, dial.bigDialDegrees_Smooth);
		dial.bigDialDegrees_Smooth = 350;
		dial.Speed_Smooth();
		assertEquals(349, dial.bigDialDegrees_Smooth);

		dial.setBigDialDegrees(300);
		assertEquals(8, dial.Speed_KM_H);
		assertEquals(300, dial.bigDialDegrees);

		// At speed zero the expected steps are 300 to 294 and 246 to 241, and a further step
		// leaves 241 unchanged, so the needle rests there.
		dial.setSpeed(0);
		dial.bigDialDegrees_Smooth = 300;
		dial.Speed_Smooth();
		assertEquals(294, dial.bigDialDegrees_Smooth);
		dial.bigDialDegrees_Smooth = 246;
		dial.Speed_Smooth();
		assertEquals(241, dial.bigDialDegrees_Smooth);
		dial.Speed_Smooth();
		assertEquals(241, dial.bigDialDegrees_Smooth);
	}

	@Test
	public void smallDialAngleIsKeptButNotDrawn() throws Exception {
		dial.setRotate(4000);
		assertEquals(335, dial.smallDialDegrees);
		assertFalse(firstFrame(dial).contains("signsec_dashboard_small_bg"));
	}

	@Test
	public void fullEnergyFallsToTheLastOverlay() throws Exception {
		dial.setCap(100);
		String shown = firstFrame(dial);
		assertTrue(shown, shown.contains("drawable/cap99") && shown.endsWith("\n100%"));
	}

	@Test
	public void everyWarningDrawsItsIcon() throws Exception {
		dial.setWarnLowVolt(true);
		dial.setWarnLowEnergy(true);
		dial.setWarnLowTemp(true);
		dial.setWarnHighTemp(true);
		dial.setWarnBt(true);
		dial.setWarnLoad(true);
		String shown = firstFrame(dial);
		// The trailing space in "warn_bt " matches only that exact drawable name followed by its
		// description text, so a drawn warn_btok cannot satisfy it.
		for (String icon : new String[] { "warn_bt ", "warn_cap", "warn_lvolt", "warn_ltemp", "warn_htemp", "warn_load" }) {
			assertTrue(icon + " in " + shown, shown.contains("drawable/" + icon));
		}
		assertFalse(shown.contains("warn_btok"));
	}
}
