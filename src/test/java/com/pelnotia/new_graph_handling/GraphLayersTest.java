/*
 * Robolectric tests of the session graph's drawing pieces. Each test builds on the ScreenSimulator
 * from screen(h), which maps 0..600000 ms and 0..10 onto an area 600 px wide and h px high, so one
 * pixel is 1000 ms when fully zoomed out. Together they cover the pixel length of a time span
 * after zoom and scroll, ScreenDividerY's weighted height split, WrappedPlotLayer's sample cache,
 * AndroidPainter's posted runnables, and a PinLayer taking a click through InteractionInterpreter.
 */
package com.pelnotia.new_graph_handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanneren.sessiondata.handlers.BufferedDoubleArrayWrapper;
import com.lanneren.sessiondata.handlers.BufferedLongArrayWrapper;
import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.layer_abstraction.ScreenDividerY;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudge;
import com.pelnotia.new_graph_handling.layers.PinLayer;
import com.pelnotia.new_graph_handling.layers.plot.WrappedPlotLayer;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.sys_abstraction.AndroidPainter;
import com.pelnotia.sys_abstraction.DummyPainter;
import com.pelnotia.sys_abstraction.InteractionInterpreter;
import com.pelnotia.sys_abstraction.Painter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session graph's drawing parts: screen mapping, layers, painter and clicks. */
@RunWith(RobolectricTestRunner.class)
public class GraphLayersTest {

	/**
	 * Gives each test fresh files for the sample data and deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A ten minute axis on 600 px. */
	private static ScreenSimulator screen(int h) {
		ScreenSimulator screen = new ScreenSimulator();
		screen.setSimulatedAxisX(0, 600000);
		screen.setSimulatedAxisY(0, 10);
		screen.setPixels(0, 0, 600, h);
		return screen;
	}

	@Test
	public void diffInPixelsHoldsWhenTheStartIsScrolledOff() {
		ScreenSimulator screen = screen(100);
		screen.zoomInToMax();
		screen.moveByPixels(300);
		// Expected length is the 600 px width times 1000 ms over the visible time, so it depends
		// on the zoom alone; scrolling 300 px must not shift it.
		assertEquals(600.0 * 1000 / screen.getVisibleTime(), screen.getDiffInPixels(1000), 1e-9);
	}

	@Test
	public void dividerSharesByTheWeightsAsChanged() {
		final List<Integer> heights = new ArrayList<Integer>();
		Layer row = (p, s) -> heights.add(s.getH());
		Layer other = (p, s) -> heights.add(s.getH());
		ScreenDividerY rows = new ScreenDividerY();
		rows.add(row, 1);
		rows.add(other, 1);
		// The weight is changed after both layers are added, so the split must use 3 and 1, not
		// the original 1 and 1: 400 px gives 300 then 100, in the order the layers were added.
		rows.setLayerWeight(row, 3);
		rows.paint(new DummyPainter(), screen(400));
		assertEquals(Arrays.asList(300, 100), heights);
	}

	@Test
	public void wrappedPlotLayerCachesTheVisibleSamples() throws Exception {
		File ts = tmp.newFile(), samples = tmp.newFile();
		DataOutputStream t = new DataOutputStream(new FileOutputStream(ts)), v = new DataOutputStream(new FileOutputStream(samples));
		// Timestamps 0, 200000, 400000 and 600000 ms all fall inside the 0..600000 axis, so all
		// four samples should be cached.
		for (int i = 0; i < 4; i++) {
			t.writeLong(i * 200000L);
			v.writeDouble(i + 1);
		}
		t.close();
		v.close();
		final int[] painted = new int[1];
		WrappedPlotLayer plot = new WrappedPlotLayer(new BufferedLongArrayWrapper(ts), new BufferedDoubleArrayWrapper(samples)) {
			// Instead of drawing, paintLayer records cacheSize at the moment paint() calls it.
			public void paintLayer(Painter p, ScreenSimulator screen) { painted[0] = cacheSize; }
			public long getMinX() { return 0; }
			public long getMaxX() { return 600000; }
			public double getMinY() { return 0; }
			public double getMaxY() { return 10; }
		};
		plot.paint(new DummyPainter(), screen(100));
		assertEquals(4, painted[0]);
	}

	@Test
	public void runnablesPostedWhileThePostsRunRunToo() {
		final AndroidPainter painter = new AndroidPainter(RuntimeEnvironment.getApplication());
		final List<String> ran = new ArrayList<String>();
		painter.post(() -> {
			ran.add("first");
			painter.post(() -> ran.add("second"));
		});
		// The second runnable is posted while the first is running, yet it must run within this
		// same call, leaving no posts behind.
		painter.runPostedRunnables();
		assertEquals(Arrays.asList("first", "second"), ran);
		assertFalse(painter.hasPosts());
	}

	@Test
	public void aPinTakesAClickOnItsIcon() {
		EventNudge nudge = new EventNudge("n.amr", false);
		nudge.setTimestamp(300000);
		PinLayer pin = new PinLayer(null, nudge, null);
		pin.paint(new DummyPainter(), screen(400));
		final int[] repaints = new int[1];
		// Each repaint the interpreter asks for is counted, so one accepted click shows up as
		// exactly one.
		InteractionInterpreter input = new InteractionInterpreter(() -> repaints[0]++);
		input.addClickListener(pin);
		// the pin hangs 35 px down from the middle, 40 px wide about its time
		input.onClick(new ClickEvent(input, 310, 220));
		assertEquals(1, repaints[0]);
	}
}
