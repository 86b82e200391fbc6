/*
 * Builds session folders on disk the way the recorder writes them and checks what SessionData,
 * ApneaIdentifier and the events handler read from them. Each folder holds an events file, an
 * amplitude trace with two loud bursts, and for some tests settings, movement and heart rate
 * files. All timestamps are seconds from T0 in two-decimal text, as ios formats them.
 */
package com.lanneren.sessiondata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanneren.sessiondata.handlers.EventsHandler;
import com.lanneren.sessiondata.handlers.PositionsChangeInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Offset added to every second that is written, so timestamps read as real session times.
	 */
	private static final double T0 = 600000000;

	private static String ios(double sec) {
		// Locale.US keeps the decimal point a '.', whatever the machine's default locale.
		return String.format(Locale.US, "%.2f", T0 + sec);
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Each line "second,name,type" with threshold 1.0. */
	private static String events(Object... rows) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.length; i += 3)
			b.append(ios(((Number) rows[i]).doubleValue())).append(',').append(rows[i + 1]).append(',')
					.append(rows[i + 2]).append(",1.0\n");
		return b.toString();
	}

	/** Amplitude 0.2 every 250 ms for 60 s, with 2.0 at 10-11 s and 31-32 s. */
	private File dataFolder(String eventLines) throws Exception {
		File data = new File(tmp.newFolder("session"), SessionDir.DATA_DIRECTORY);
		data.mkdirs();
		write(new File(data, SessionDir.FILE_EVENTS), eventLines);
		StringBuilder amp = new StringBuilder();
		// Steps of 0.25 are exact in binary, so t reaches 60 exactly: 241 samples, with the 2.0
		// bursts at 10-11 s and 31-32 s, five samples each.
		for (double t = 0; t <= 60; t += 0.25)
			amp.append(ios(t)).append(t >= 10 && t <= 11 || t >= 31 && t <= 32 ? ",2.00\n" : ",0.20\n");
		write(new File(data, SessionDir.FILE_SAMPLES), amp.toString());
		return data;
	}

	@Test
	public void apneaBetweenTwoSnoresIsScoredAndCountedPerPosture() throws Exception {
		// on the back from before the start all night, an approved apnea marked at 40 s
		File data = dataFolder(events(-1, "UserTurnToBack", 5, 0, "Start Listening", 0, 0, "StartRecording", 0,
				40, "Approved appnea started", 6, 41, "Approved appnea ended", 6, 60, "StopRecording", 0,
				60, "Stop Listening", 0));
		// Each setting line ends with '@'; snores from 0.5 s to 3.0 s count, so both 1 s bursts
		// are snores.
		write(new File(data, SessionDir.FILE_SETTINGS), "Shortest Snore=0.5@\nLongest Snore=3.0@\n");
		// movement ends inside the first snore; heart rate rises around it
		StringBuilder mv = new StringBuilder(), hr = new StringBuilder();
		// Movement data covers 0-10 s only, so it ends within the first burst.
		for (int t = 0; t <= 10; t++)
			mv.append(ios(t)).append(",0.00,0.00,0.00\n");
		for (int t = 0; t <= 40; t++)
			hr.append(ios(t)).append(t >= 8 && t <= 13 ? ",76\n" : t >= 29 && t <= 34 ? ",61\n" : ",60\n");
		write(new File(data, SessionDir.FILE_MOVES_SAMPLES), mv.toString());
		write(new File(data, SessionDir.FILE_HR_SAMPLES), hr.toString());
		// newSessionDir takes the session folder, the parent of the data folder.
		SessionData session = new SessionData(SessionDir.newSessionDir(data.getParentFile()));

		ApneaIdentifier identifier = new ApneaIdentifier(session);
		ApneaInfo info = identifier.findPossibleApneas();
		assertEquals(1, info.foundApneas.size());
		// 0.8 from the silence, raised by the heart rate: 0.8 + 0.2 * (0.05 * 16^0.25 + 0.1 * 1)
		assertEquals(0.84, info.foundApneas.get(0).getProbability(), 1e-9);
		PositionsInfo positions = identifier.computePositionsInfo(session, info);
		// On the back from before the start to the end, so that posture holds all the time and
		// both snores.
		assertEquals(100, positions.getPosition(PositionType.Back).timeSleptPercent, 1e-9);
		assertEquals(2, positions.getPosition(PositionType.Back).numOfSnores);
		// Only the approved apnea events count here, one, placed on the back posture.
		identifier.calcManualRDI(session.getEventsHandler().getEvents(), positions);
		assertEquals(1, positions.totalApprovedApneas);
		assertEquals(1, positions.getPosition(PositionType.Back).numOfApneas);

		// a null setting is written as "null"; the other values still hold
		write(new File(data, SessionDir.FILE_SETTINGS), "Shortest Snore=0.5@\nLongest Snore=null@\n");
		assertEquals(1, new ApneaIdentifier(session).findPossibleApneas().foundApneas.size());
	}

	@Test
	public void sessionWithoutEventsOrSamplesStillGivesItsData() throws Exception {
		// An empty events file still loads; with no events the first totalAucPercent entry stays
		// at -1.
		File data = dataFolder("");
		SessionData session = new SessionData(SessionDir.newSessionDir(data.getParentFile()));
		ApneaIdentifier identifier = new ApneaIdentifier(session);
		assertEquals(-1, identifier.computePositionsInfo(session, identifier.findPossibleApneas()).totalAucPercent[0], 0);

		new File(data, SessionDir.FILE_SAMPLES).delete();
		// Without the amplitude file the session still loads and has no sections.
		assertTrue(new SessionData(SessionDir.newSessionDir(data.getParentFile())).getSessionSections().isEmpty());
	}

	@Test
	public void listeningPausesCountToNoPosture() throws Exception {
		// listening stops at 100 s and the next position comes after a pause, with no start; a
		// second stop follows
		File data = dataFolder(events(0, "Start Listening", 0, 0, "StartRecording", 0, 10, "UserTurnToBack", 5,
				100, "Stop Listening", 0, 100, "StopRecording", 0, 300, "UserTurnToLeft", 5, 400, "Stop Listening", 0,
				400, "StopRecording", 0));
		EventsHandler events = new SessionData(SessionDir.newSessionDir(data.getParentFile())).getEventsHandler();
		PositionsChangeInfo change = events.getPositionsChangeInfo();
		// Back runs 10-100 s (90 s) and left 300-400 s (100 s); the 100-300 s pause counts for
		// neither, so each share is over 190 s.
		assertEquals(90.0 / 190, change.back, 1e-9);
		assertEquals(100.0 / 190, change.left, 1e-9);
		// Active time counts only the listening span from 0 to 100 s: 100000 ms.
		assertEquals(100000, events.getActiveTime());
	}

	@Test
	public void nestedDataFolderBecomesTheSessionsDataFolder() throws Exception {
		// A session folder whose data sits one level too deep, under copy/.
		File folder = tmp.newFolder("600000000.00");
		File nested = new File(folder, "copy/" + SessionDir.DATA_DIRECTORY);
		nested.mkdirs();
		write(new File(nested, SessionDir.FILE_EVENTS), events(0, "Start Listening", 0));
		SessionDir dir = SessionDir.newSessionDir(folder);
		// The data folder must end up directly under the session folder, with the events file
		// found there.
		assertEquals(new File(folder, SessionDir.DATA_DIRECTORY), dir.getDataFolder());
		assertTrue(dir.getEventsFile().isFile());
	}
}
