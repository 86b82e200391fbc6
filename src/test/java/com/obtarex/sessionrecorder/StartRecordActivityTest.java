/*
 * Checks that StartRecordActivity, once Robolectric has created, started and resumed it, shows its
 * delay wheel.
 */
package com.obtarex.sessionrecorder;

import static org.junit.Assert.assertTrue;

import com.lanneren.qs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRecordActivityTest {

	@Test
	public void theScreenOpensWithItsDelayWheel() {
		StartRecordActivity screen = Robolectric.buildActivity(StartRecordActivity.class).setup().get();
		assertTrue(screen.findViewById(R.id.delayWheel).isShown());
	}
}
