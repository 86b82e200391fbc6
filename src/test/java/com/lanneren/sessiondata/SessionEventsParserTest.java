/*
 * Tests SessionEventsParser on a small event.txt whose lines are time, name, type, threshold and
 * optional '#'-terminated key=value settings. parse writes the text to a temporary file and
 * returns the events in the order they are kept.
 */
package com.lanneren.sessiondata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionEventsParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ArrayList<SUEvent> parse(String text) throws Exception {
		File f = tmp.newFile("event.txt");
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return new SessionEventsParser().parseEvents(f);
	}

	@Test
	public void readsEventsAndKeepsTheirOrder() throws Exception {
		// A line can carry settings after the fourth field, each key=value ended by '#'.
		ArrayList<SUEvent> events = parse(
				"100.0,Start,1,2.5,TimeZone=3600#Clip=a.amr#\n"
				+ "100.0,Threshold Changed,2,2.5,Note=New threshold 4.0#\n"
				+ "90.0,Nudge,3,-1\n"
				+ "notatime,Stop,1,2.5\n"
				+ "160.5,Stop,1,4.0\n");
		// Of five lines three are kept: the line whose time goes back to 90.0 and the line whose
		// time does not parse are both left out.
		assertEquals(3, events.size());
		SessionEventsParser p = new SessionEventsParser();
		// Times are compared through convertTimeStamp, so the test does not depend on how seconds
		// are turned into milliseconds.
		assertEquals(p.convertTimeStamp("100.0"), events.get(0).getTimestamp());
		assertEquals("a.amr", events.get(0).getSettings("Clip"));
		// an equal timestamp moves one millisecond on, and the new threshold comes from the note
		assertEquals(events.get(0).getTimestamp() + 1, events.get(1).getTimestamp());
		assertEquals(4.0, events.get(1).getThreshold(), 0);
		assertEquals(p.convertTimeStamp("160.5"), events.get(2).getTimestamp());
	}

	@Test
	public void blankLineStopsTheParse() throws Exception {
		// the parser counts on four fields per line; the session then fails to load
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> parse("100.0,Start,1,2.5\n\n"));
	}
}
