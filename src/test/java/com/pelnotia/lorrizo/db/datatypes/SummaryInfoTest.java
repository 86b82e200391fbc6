/*
 * Builds a session folder on disk the way the app's loggers write one, then reads it back through
 * SummaryInfo, SessionData and the Table and SessionManager store. writeSession is the shared
 * fixture. It writes an events file, an amplitude file with a sample every 250 ms over the
 * listened spans, and a two-line moves file, all timed from T0. The tests cover the summary's
 * times, positions, nudges and snore share, and the split into recorded sections. They also cover
 * a user and session stored and read back, and a folder missing its samples file.
 */
package com.pelnotia.lorrizo.db.datatypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanneren.algorithm.SamplesSection;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.SessionData;
import com.lanneren.sessiondata.SessionDir;
import com.lanneren.sessiondata.TimeUtils;
import com.lanneren.sessiondata.handlers.PositionSamplesHandler;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudge;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudgeEnd;
import com.pelnotia.lorrizo.db.datatypes.events.EventPositionChanged;
import com.pelnotia.lorrizo.db.datatypes.events.EventStartListenning;
import com.pelnotia.lorrizo.db.datatypes.events.EventStopListenning;
import com.pelnotia.lorrizo.loggers.EventWriter;
import com.pelnotia.lorrizo.loggers.LogWriter;
import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.session_handling.SessionManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the store writes the session's settings file from the app's preferences, so the app runs
@RunWith(RobolectricTestRunner.class)
public class SummaryInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every event and sample time below is an offset from T0 in milliseconds.
	 */
	private static final long T0 = TimeUtils.iOsInitMillis + 600000000000L;

	private static String ios(long t) {
		// Formats T0 + t through unix2iosTime with two decimals in the US locale, so the decimal
		// separator is a dot whatever the JVM's locale.
		return String.format(Locale.US, "%.2f", TimeUtils.unix2iosTime(T0 + t));
	}

	/**
	 * Written as the loggers write it: listening 0-40 s and 60-120 s, on the back and from 80 s on
	 * the left, six 1 s bursts from 10 s of which the fourth nudged.
	 */
	private SessionDir writeSession() throws Exception {
		File folder = tmp.newFolder("600000000.00");
		File data = new File(folder, SessionDir.DATA_DIRECTORY);
		data.mkdirs();
		SUEvent started = new SUEvent(1.2);
		started.setEvent(SUEvent.EVENT_APP_START);
		started.setEventType(1);
		started.setSetting(SUEvent.PARAM_TIME_ZONE, "0");
		started.setSetting(SUEvent.PARAM_DEVICE_POSITION, "BACK");
		// The app-start event carries the settings that the summary's start position and nudge
		// flag come from.
		started.setSetting(SUEvent.PARAM_NUDGES, "ON");
		SUEvent[] events = {started, new EventStartListenning(1.2), new EventPositionChanged(Position.BACK, 1.2),
				new EventNudge("sound1.amr", false), new EventNudgeEnd("sound1.amr", false), new EventStopListenning(1.2),
				new EventStartListenning(1.2), new EventPositionChanged(Position.LEFT, 1.2), new EventStopListenning(1.2)};
		// Times are matched to events by index: app start at -1 s, start listening at -0.5 s, back
		// at 0, a nudge from 17.25 s to 18 s, stop at 40 s, start at 60 s, left at 80 s, and stop
		// at 120 s.
		long[] at = {-1000, -500, 0, 17250, 18000, 40000, 60000, 80000, 120000};
		EventWriter eventWriter = new EventWriter(new File(data, SessionDir.FILE_EVENTS), false);
		for (int i = 0; i < events.length; i++) {
			events[i].setTimestamp(T0 + at[i]);
			eventWriter.writeEvent(events[i]);
		}
		eventWriter.close();
		LogWriter amplitudes = new LogWriter(new FileWriter(new File(data, SessionDir.FILE_SAMPLES)));
		// Samples exist only inside the listened spans, 0 to 39.75 s and 60 to 119.75 s, which
		// gives 160 + 240 = 400 lines. A value of 5.0 is written from 10 s to 22 s, in the first
		// second of each 2 s step (10-11, 12-13, up to 20-21 s), which makes six bursts; every
		// other sample is 0.5.
		for (long t = 0; t < 120000; t += 250)
			if (t < 40000 || t >= 60000)
				amplitudes.writeCSVLine(ios(t), String.format(Locale.US, "%.2f", t >= 10000 && t < 22000 && t % 2000 < 1000 ? 5.0 : 0.5));
		amplitudes.close();
		LogWriter moves = new LogWriter(new FileWriter(new File(data, SessionDir.FILE_MOVES_SAMPLES)));
		// Two movement rows, at 0 s and 1 s, with three values each.
		moves.writeCSVLine(ios(0), "0.10", "0.05", "0.03");
		moves.writeCSVLine(ios(1000), "0.50", "0.50", "0.50");
		moves.close();
		return SessionDir.newSessionDir(folder);
	}

	@Test
	public void sessionFolderGivesItsSummary() throws Exception {
		SessionDir dir = writeSession();
		SummaryInfo s = new SummaryInfo(dir);
		// startTime is the start-listening event at -0.5 s, not the app start at -1 s.
		assertEquals(T0 - 500, s.startTime);
		assertEquals(T0 + 120000, s.endTime);
		assertEquals(Position.BACK, s.startPosition);
		assertTrue(s.withNudges && s.hasMV);
		assertEquals(1, s.nudgeCount);
		// 40 s on the back before the pause and 20 s after it, 40 s on the left
		assertEquals(60.0, s.back, 1e-9);
		assertEquals(40.0, s.left, 1e-9);
		// The one change is from BACK to LEFT at 80 s.
		assertEquals(1, s.numOfChanges);
		// one snore episode, 10 s to 27 s (6 s of silence ends it), of 1 ms + 39.75 s + 59.5 s listened
		// (the sample after the pause restarts); the restart opens no episode
		assertEquals(17000.0 / 99251 * 100, s.relativeSnoreTime, 1e-9);

		SessionData sessionData = new SessionData(dir);
		ArrayList<SamplesSection> sections = sessionData.getSessionSections();
		assertEquals(2, sections.size());
		// The second section starts at index 160, the number of samples in the first span, and
		// holds the 240 samples from 60 s to 119.75 s.
		assertEquals(160, sections.get(1).getStartIndex());
		assertEquals(240, sections.get(1).getSamplesCount());
		PositionSamplesHandler moves = sessionData.getPositionSamplesHandler();
		assertArrayEquals(new double[] {3.0, 10.0}, moves.getSamples(), 1e-9);
		// Index 2 of the MV samples holds the third value of each movement row.
		assertArrayEquals(new double[] {0.03, 0.5}, moves.getMVSamples()[2], 1e-9);
		// The second row's time comes back from its two-decimal text as exactly T0 + 1000.
		assertEquals(T0 + 1000, moves.getTimestamps()[1]);
	}

	@Test
	public void userAndSessionReadBackThroughTheTables() throws Exception {
		String users = tmp.newFolder("Users").getAbsolutePath();
		UserInfo info = new UserInfo();
		info.email = "sleeper@example.com";
		// The last name holds an apostrophe, double quotes and a newline, and it must come back
		// through the store unchanged.
		info.lname = "O'Neil \"Jr\"\nII";
		SessionManager.getInstance().addOrUpdateSession(new Table<User>(User.class, users), new User(info),
				writeSession().getParentFolder(), false);
		// A separate Table on the same folder is used to read the stored user back.
		Table<User> table = new Table<User>(User.class, users);
		table.doProgress();
		User user = table.get(0);
		assertEquals(info.lname, user.getLName());
		Session session = user.getTable().get(0);
		assertEquals("599999999.00", session.getID());
		assertEquals(60.0, session.getSummeryInfo().back, 1e-9);
		assertEquals(T0 + 120000, session.getEnd());
	}

	@Test
	public void missingThresholdFileGivesNoSamples() throws Exception {
		SessionDir dir = writeSession();
		// With the samples file deleted, SessionData has no amplitude handler, and building a
		// SummaryInfo throws NullPointerException.
		new File(dir.getDataFolder(), SessionDir.FILE_SAMPLES).delete();
		assertNull(new SessionData(dir).getAmpSamplesHandler());
		assertThrows(NullPointerException.class, () -> new SummaryInfo(dir));
	}
}
