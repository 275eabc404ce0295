/*
 * Checks that NaviPath sums step lengths and times, skipping nulls (100 + 50 m, 10 + 4 s), and
 * that setStep recomputes the sums.
 */
package com.torrerio.navi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NaviPathTest {
	private static NaviStep step(double length, double time) {
		NaviStep step = new NaviStep();
		step.setLength(length);
		step.setTime(time);
		return step;
	}

	@Test
	public void totalsComeFromStepsAndSetStepReplacesThem() {
		NaviPath path = new NaviPath(new ArrayList<NaviStep>(Arrays.asList(step(100, 10), null,
				step(50, 4))));
		assertEquals(150, path.getLength(), 0);
		assertEquals(14, path.getTime(), 0);

		// Set totals are replaced by setStep's sums: 1000 m and 60 s become 5 and 1.
		path.setLength(1000);
		path.setTime(60);
		path.setStep(new ArrayList<NaviStep>(Arrays.asList(step(5, 1))));
		assertEquals(5, path.getLength(), 0);
		assertEquals(1, path.getTime(), 0);
		// A null step list keeps the last totals.
		path.setStep(null);
		assertEquals(5, path.getLength(), 0);
	}
}
