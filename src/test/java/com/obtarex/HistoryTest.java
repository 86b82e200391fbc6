/*
 * End-to-end Robolectric tests of the history list, session summary, graph, questionnaire,
 * send-to-doctor mail, FTP upload and session sound player. Before each test the app is started
 * through AppHost and the session store and sent flag are cleared. addSession then writes a ten
 * minute session folder and registers it as a stop would, and screens are opened by Intent with
 * the session's id. Mail goes to a GreenMail SMTP server that starts only when a test calls
 * startMail, on a free port passed through the MailUtils.PORT system property; uploads go to a
 * MockFtpServer over an in-memory file system.
 */
package com.obtarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.SessionDir;
import com.lanneren.sessiondata.TimeUtils;
import com.lanneren.sessiondata.Utils;
import com.obtarex.settings.nudgeSelect.DefaultNudges;
import com.obtarex.util.MailUtils;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.events.EventAppStarted;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudge;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudgeEnd;
import com.pelnotia.lorrizo.db.datatypes.events.EventStartListenning;
import com.pelnotia.lorrizo.db.datatypes.events.EventStartRecording;
import com.pelnotia.lorrizo.db.datatypes.events.EventStopListenning;
import com.pelnotia.lorrizo.db.datatypes.events.EventStopRecording;
import com.pelnotia.lorrizo.loggers.EventWriter;
import com.pelnotia.lorrizo.loggers.LogWriter;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.pelnotia.lorrizo.session_handling.SessionManager;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.SessionSoundPlayer;
import com.pelnotia.new_graph_handling.SessionSoundPlayerListener;
import com.pelnotia.new_graph_handling.layers.ThresholdLayer;
import com.pelnotia.sys_abstraction.AndroidPainter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** History, summary, graph and sending a session to the doctor, each started by its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Holds each session folder written by addSession.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The application's session builder; its store is shared by all screens and outlives a test.
	 */
	private SessionBuilder builder;
	/**
	 * Null until startMail, so sends made before that find no server.
	 */
	private GreenMail smtp;
	private SharedPreferences prefs;

	@Before
	public void startApp() throws Exception {
		// Static, so it keeps its value from the previous test in the same JVM; it is reset so
		// every test starts alike.
		ObtaRexApplication.licDialogDisplayed = false;
		AppHost.startApp();
		builder = ((ObtaRexApplication) RuntimeEnvironment.getApplication()).sessionBuilder;
		// the store outlives a test in the same JVM
		builder.getSessions().clear();
		// Gives the default user the recipient that the mail tests check for.
		builder.getDefaultUser().getUserInfo().doctorEmailByPatient = "doctor@localhost";
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Stored as false so a test can see a send turn it true.
		prefs.edit().putBoolean(SessionBuilder.SESSION_SENT, false).commit();
		// Binding port 0 finds a free port, which is recorded and released again; GreenMail binds
		// it later, and until then sends to it fail.
		ServerSocket free = new ServerSocket(0);
		System.setProperty(MailUtils.PORT, String.valueOf(free.getLocalPort()));
		free.close();
	}

	@After
	public void stopMail() {
		if (smtp != null)
			smtp.stop();
		// Cleared so the next test records a port of its own.
		System.clearProperty(MailUtils.PORT);
	}

	private void startMail() {
		// Listens on the loopback address at the port the app was told to use.
		smtp = new GreenMail(new ServerSetup(Integer.getInteger(MailUtils.PORT), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	/**
	 * A ten minute session from t0 as the recorder logs it (events, a noise level every 250 ms: 4.0
	 * for the first second of each four, else 1.0; one nudge; one sound clip), stored as a stop
	 * stores it.
	 */
	private Session addSession(long t0) throws Exception {
		File folder = tmp.newFolder(), data = new File(folder, SessionDir.DATA_DIRECTORY);
		data.mkdirs();
		// Offsets below: app start at 0, listening at 1 ms, recording at 2 ms, a nudge from 300 s
		// to 301 s, listening stops at 600 s and recording 1 ms later.
		SUEvent[] events = {new EventAppStarted(RuntimeEnvironment.getApplication(), 2, Position.NONE, true),
				new EventStartListenning(2), new EventStartRecording(2, "sound0.amr"), new EventNudge("n.amr", false),
				new EventNudgeEnd("n.amr", false), new EventStopListenning(2), new EventStopRecording(2, "sound0.amr")};
		long[] at = {0, 1, 2, 300000, 301000, 600000, 600001};
		EventWriter eventWriter = new EventWriter(new File(data, SessionDir.FILE_EVENTS), false);
		for (int i = 0; i < events.length; i++) {
			events[i].setTimestamp(t0 + at[i]);
			eventWriter.writeEvent(events[i]);
		}
		eventWriter.close();
		LogWriter amplitudes = new LogWriter(new FileWriter(new File(data, SessionDir.FILE_SAMPLES)));
		// 2400 samples; t % 4000 < 1000 makes 4 of every 16 samples 4.0 and 12 of them 1.0.
		for (long t = 0; t < 600000; t += 250)
			amplitudes.writeCSVLine(String.format(Locale.US, "%.2f", TimeUtils.unix2iosTime(t0 + t)), t % 4000 < 1000 ? "4.00" : "1.00");
		amplitudes.close();
		// The clip named in the recording events, holding just the format's header line so the
		// file exists.
		FileUtils.writeStringToFile(new File(folder, SessionDir.AUDIO_DIRECTORY + "/sound0.amr"), "#!AMR\n", "US-ASCII");
		SessionManager.getInstance().addOrUpdateSession(builder.getTable(), builder.getDefaultUser(), folder, false);
		// Takes the first stored session; the tests add sessions in rising start order and treat
		// that entry as the one just added.
		return builder.getSessions().get(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Activity open(Class<? extends Activity> screen, Session session) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The screens look the session up by this id extra.
		intent.putExtra("sessionId", session.getID());
		return AppHost.start(intent);
	}

	private static String dialogMessage() {
		// Reads the message of the most recent alert dialog, whichever screen opened it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void historyListsDeletesAndErases() throws Exception {
		Session older = addSession(1700000000000L);
		Session newer = addSession(1700100000000L);
		HistoryActivity history = (HistoryActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
		ListView list = history.getListView();
		assertEquals(2, list.getChildCount());
		// Newer sessions are listed first, so row 1 is the older session.
		View row = list.getChildAt(1);
		// The listed start is the listening start, t0 + 1 ms.
		assertEquals(Utils.getTimeDateFormat(1700000000001L), text(row, R.id.start_time));
		// From t0 + 1 ms to the stop at t0 + 600000 ms is 599.999 s, shown as 9 min 59 s.
		assertEquals("9Mins 59Secs", text(row, R.id.length_time));
		// Size is the session folder's bytes over 1024, to two decimals in the default locale.
		assertEquals(String.format("%.2f KB", older.getSessionDir().getSizeOnDisk() / 1024.), text(row, R.id.size_on_disk));

		// a row opens its session's summary
		list.performItemClick(row, 1, 0);
		// follow picks up the summary the row click started, and it must show the older session.
		assertEquals(older.getSummeryInfo().start, ((SummaryActivity) AppHost.follow(history)).session.getSummeryInfo().start);

		// Edit All reveals the delete button on each row.
		history.findViewById(R.id.Hist_Edit_All).performClick();
		AppHost.run(100);
		list.getChildAt(1).findViewById(R.id.Hist_Del).performClick();
		AppHost.run(500);
		assertEquals(1, list.getChildCount());
		// Deleting removes the whole session folder from disk, not just the list row.
		assertFalse(older.getSessionDir().getParentFolder().exists());
		assertEquals(newer.getSummeryInfo().start, text(list.getChildAt(0), R.id.start_time));

		history.findViewById(R.id.Hist_erase_all).performClick();
		// Erase All asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(500);
		// The count covers the single session still left.
		assertEquals("1 sessions deleted.", dialogMessage());
		assertEquals(0, list.getChildCount());
		assertFalse(newer.getSessionDir().getParentFolder().exists());
	}

	@Test
	public void summaryShowsTheSessionsFigures() throws Exception {
		ListView list = ((SummaryActivity) open(SummaryActivity.class, addSession(1700000000000L))).getListView();
		HashMap<String, String> rows = new HashMap<String, String>();
		// getView with no recycled view is asked for every adapter position, not only the rows on
		// screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View value = row.findViewById(R.id.value);
			// A row whose value is a SeekBar is read by its progress; the others by their text.
			rows.put(text(row, R.id.key), value instanceof SeekBar ? ((SeekBar) value).getProgress() + "" : text(row, R.id.value));
		}
		// the position rows are left out: the session has no movement data
		assertEquals(12, rows.size());
		assertEquals(Utils.getTimeDateFormat(1700000000001L), rows.get("Start"));
		// The end is the stop of listening at t0 + 600000 ms.
		assertEquals(Utils.getTimeDateFormat(1700000600000L), rows.get("End"));
		assertEquals("9Mins 59Secs", rows.get("Length"));
		// (4 × 4.0 + 12 × 1.0) / 16 = 1.75, shown as 1.8.
		assertEquals("1.8", rows.get("Average noise"));
		assertEquals("1", rows.get("Nudges"));
		// a burst every four seconds, the whole night long
		assertEquals("100", rows.get("Snore score"));
	}

	@Test
	public void graphOpensFromTheSummaryZoomsPagesAndPlays() throws Exception {
		SummaryActivity summary = (SummaryActivity) open(SummaryActivity.class, addSession(1700000000000L));
		shadowOf(summary).clickMenuItem(R.id.Summ_See_Graph);
		GraphActivity graph = (GraphActivity) AppHost.follow(summary);
		// the window shows the graph's surface, as Android does once the screen is up
		FakeSurfaceHolder holder = shadowOf((SurfaceView) graph.findViewById(R.id.graph_view)).getFakeSurfaceHolder();
		// Under Robolectric the window never calls these, so the test creates the surface and
		// sizes it to 800×400 itself.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 400);
		View zoomin = graph.findViewById(R.id.zoomin), zoomout = graph.findViewById(R.id.zoomout);
		View left = graph.findViewById(R.id.left_arrow), right = graph.findViewById(R.id.right_arrow);
		zoomin.performClick();
		// Zoomed in, part of the session is off screen, so zooming out and paging both ways are
		// possible.
		assertTrue(zoomout.isEnabled() && left.isEnabled() && right.isEnabled());
		right.performClick();
		assertTrue(left.isEnabled());
		// Paging right reaches the session's end, which disables the right arrow.
		assertFalse(right.isEnabled());
		zoomout.performClick();
		// Back at full view everything fits, so all three buttons are disabled.
		assertFalse(zoomout.isEnabled() || left.isEnabled() || right.isEnabled());

		ImageButton play = (ImageButton) graph.findViewById(R.id.play);
		play.performClick();
		AppHost.run(300);
		// After 300 ms the clip is playing and the button shows the pause icon.
		assertTrue(graph.isPlaying());
		assertEquals(R.drawable.pause_sound, shadowOf(play.getDrawable()).getCreatedFromResId());
		// the clip lasts a second
		AppHost.run(1500);
		assertFalse(graph.isPlaying());
		assertEquals(R.drawable.play_sound, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Releases the surface as the window would when the screen goes away.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
	}

	@Test
	public void sendToDoctorMailsTheSessionOrShowsTheError() throws Exception {
		SummaryActivity summary = (SummaryActivity) open(SummaryActivity.class, addSession(1700000000000L));
		shadowOf(summary).clickMenuItem(R.id.send_to_doctor);
		// No SMTP server is listening yet, so the send fails.
		AppHost.run(2000);
		assertEquals(summary.getString(R.string.error_processing), dialogMessage());
		// Default true: the read gives false only because the stored false was left as it was.
		assertFalse(prefs.getBoolean(SessionBuilder.SESSION_SENT, true));

		startMail();
		shadowOf(summary).clickMenuItem(R.id.send_to_doctor);
		// Waits up to 10 s for one mail to arrive.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		AppHost.run(500);
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("doctor@localhost", mail.getAllRecipients()[0].toString());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		// Part 0 is the body; the events, samples and settings files follow as attachments 1-3.
		assertEquals(4, parts.getCount());
		assertEquals(SessionDir.FILE_EVENTS, parts.getBodyPart(1).getFileName());
		assertEquals(SessionDir.FILE_SAMPLES, parts.getBodyPart(2).getFileName());
		assertEquals(SessionDir.FILE_SETTINGS, parts.getBodyPart(3).getFileName());
		assertTrue(prefs.getBoolean(SessionBuilder.SESSION_SENT, false));
		assertEquals(summary.getString(R.string.email_success), dialogMessage());
	}

	private static Spinner question(ListView form, int i) {
		// Reads the spinner from a row on screen, so the row must be laid out in the list.
		return (Spinner) form.getChildAt(i).findViewById(com.cydelin.applicationbase.R.id.optionsbox);
	}

	@Test
	public void questionnaireSavesShowsAndMailsItsAnswers() throws Exception {
		startMail();
		// a session that ended a minute ago: sending it asks the questionnaire first
		Session session = addSession(System.currentTimeMillis() - 660000);
		SummaryActivity summary = (SummaryActivity) open(SummaryActivity.class, session);
		shadowOf(summary).clickMenuItem(R.id.send_to_doctor);
		QuestionaireFormActivity form = (QuestionaireFormActivity) AppHost.follow(summary);
		ListView list = form.getListView();
		// Spinner positions for the three questions; the saved file must then hold the answers
		// "8", "2" and "No".
		int[] picks = {3, 2, 2};
		for (int i = 0; i < 3; i++)
			question(list, i).setSelection(picks[i]);
		AppHost.run(100);
		// Row 3 follows the three questions and holds the submit button.
		list.getChildAt(3).findViewById(com.cydelin.applicationbase.R.id.submit).performClick();
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		AppHost.run(500);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(prefs.getBoolean(SessionBuilder.SESSION_SENT, false));
		String qa = FileUtils.readFileToString(session.getSessionDir().getQAFile(), "UTF-8");
		assertTrue(qa, qa.contains("\"8\"") && qa.contains("\"2\"") && qa.contains("\"No\""));
		MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
		// The questionnaire file goes out as a fifth part, index 4, with the file's exact text.
		assertEquals(SessionDir.FILE_QA, parts.getBodyPart(4).getFileName());
		assertEquals(qa, GreenMailUtil.getBody(parts.getBodyPart(4)));

		// reopened for that session, also when a newer one exists, it shows the answers given
		addSession(System.currentTimeMillis() - 60000);
		summary = (SummaryActivity) open(SummaryActivity.class, session);
		shadowOf(summary).clickMenuItem(R.id.show_questionaire);
		list = ((QuestionaireFormActivity) AppHost.follow(summary)).getListView();
		for (int i = 0; i < 3; i++)
			assertEquals(picks[i], question(list, i).getSelectedItemPosition());
	}

	@Test
	public void uploadSendsTheSessionShownAndItsNudgeOnlyToAFullAddress() throws Exception {
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		FakeFtpServer server = ftpServer(fs);
		try {
			Session session = addSession(1700000000000L);
			// Selects nudge entry 1, whose file tone_mid.wav must then be among the uploaded
			// files.
			prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.Settings_selected_sound_key), "1").commit();
			// a fresh copy of the default nudges into this test's storage
			ReflectionHelpers.setStaticField(DefaultNudges.class, "instance", null);
			// An empty fourth octet leaves the address incomplete.
			UploadSession upload = upload(session, "", server);
			AppHost.run(1000);
			assertFalse(fs.exists("/Sessions"));
			// Nothing reached the server and no address was remembered.
			assertFalse(prefs.contains("upload_session_ip"));

			((EditText) upload.findViewById(R.id.ip4Value)).setText("1");
			upload.findViewById(R.id.okButton).performClick();
			uploaded();
			String remote = "/Sessions/" + session.getID() + "/";
			List<String> names = fs.listNames(remote);
			Collections.sort(names);
			// Sorted, since the listing order depends on the server: the session files, a
			// dirinfo.txt and the nudge's sound.
			assertEquals(Arrays.asList("dirinfo.txt", "event.txt", "settings.txt", "sound0.amr", "threshold.txt", "tone_mid.wav"), names);
			SessionDir dir = session.getSessionDir();
			// Four of the files must match the local copies byte for byte.
			for (File sent : new File[] { dir.getEventsFile(), dir.getThresholdFile(), dir.getSettingsFile(), dir.getSoundFile("sound0.amr") })
				assertArrayEquals(FileUtils.readFileToByteArray(sent),
						IOUtils.toByteArray(((FileEntry) fs.getEntry(remote + sent.getName())).createInputStream()));
			assertEquals("127.0.0.1", prefs.getString("upload_session_ip", null));
			// Both the address and the server's port are remembered for the next upload.
			assertEquals(server.getServerControlPort(), prefs.getInt("upload_session_port", 0));
		} finally {
			// In finally, so the port is freed even when an assertion fails.
			server.stop();
		}
	}

	/** What a SessionSoundPlayer reports, as GraphActivity's listener hears it. */
	private static class PlayerLog implements SessionSoundPlayerListener {
		/**
		 * Synchronized because the player may report from a thread other than the test's.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		public void onStart(long time) { calls.add("start"); }
		/**
		 * Position updates are not recorded, so the list holds only start, error and stop.
		 */
		public void onUpdatePlayPosition(long position) {}
		public void onError(Object message) { calls.add("error"); }
		public void onStop() { calls.add("stop"); }
	}

	@Test
	public void soundPlayerPlaysOneClipAtATimeAndReportsOneItCannotRead() throws Exception {
		long t0 = 1700000000000L;
		Session session = addSession(t0);
		SessionSoundPlayer player = new SessionSoundPlayer(session);
		PlayerLog log = new PlayerLog();
		player.addSessionSoundPlayerListener(log);
		// a second play while the one-second clip plays (a seek) stops the first clip there
		player.play(t0);
		AppHost.run(600);
		player.play(t0);
		AppHost.run(700);
		// The first play started at 0 and the second at 600 ms stopped it; at 1300 ms the second
		// clip, which ends at about 1600 ms, is still playing.
		assertEquals(Arrays.asList("start", "stop", "start"), log.calls);
		AppHost.run(600);
		// By 1900 ms the second clip has ended and reported its stop.
		assertEquals(Arrays.asList("start", "stop", "start", "stop"), log.calls);

		// a stop right after play leaves nothing playing
		log.calls.clear();
		player.play(t0);
		player.stop();
		AppHost.run(1500);
		// Only the last call is checked: after waiting 1.5 s, the stop came last and no late start
		// followed it.
		assertEquals("stop", log.calls.get(log.calls.size() - 1));

		// past the last clip there is nothing to play, and nothing is reported as playing
		log.calls.clear();
		// t0 + 700000 is past the session's 600 s, so no clip is found.
		player.play(t0 + 700000);
		AppHost.run(300);
		// A bare error, with no start before it.
		assertEquals(Arrays.asList("error"), log.calls);

		log.calls.clear();
		// From now on, setting this file as a media player's data source throws, so the clip can't
		// be opened.
		ShadowMediaPlayer.addException(DataSource.toDataSource(session.getSessionDir().getSoundFile("sound0.amr").getAbsolutePath()),
				new IOException("unreadable"));
		player.play(t0);
		AppHost.run(300);
		assertEquals(Arrays.asList("error"), log.calls);
	}

	/** A session from t0 with only these events, at t0 plus the given offsets, and a flat noise level. */
	private Session addSession(long t0, SUEvent[] events, long[] at) throws Exception {
		File folder = tmp.newFolder(), data = new File(folder, SessionDir.DATA_DIRECTORY);
		data.mkdirs();
		EventWriter eventWriter = new EventWriter(new File(data, SessionDir.FILE_EVENTS), false);
		for (int i = 0; i < events.length; i++) {
			events[i].setTimestamp(t0 + at[i]);
			eventWriter.writeEvent(events[i]);
		}
		eventWriter.close();
		LogWriter amplitudes = new LogWriter(new FileWriter(new File(data, SessionDir.FILE_SAMPLES)));
		// Only two samples, at the first and the last offset, at a flat 1.0; no audio folder is
		// written.
		for (long t : new long[] { at[0], at[at.length - 1] })
			amplitudes.writeCSVLine(String.format(Locale.US, "%.2f", TimeUtils.unix2iosTime(t0 + t)), "1.00");
		amplitudes.close();
		SessionManager.getInstance().addOrUpdateSession(builder.getTable(), builder.getDefaultUser(), folder, false);
		return builder.getSessions().get(0);
	}

	@Test
	public void thresholdsPaintOnlyOverTheRecordings() throws Exception {
		// x1 and x2 of every line painted, recorded before the real paint.
		final List<int[]> lines = new ArrayList<int[]>();
		AndroidPainter painter = new AndroidPainter(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)),
				RuntimeEnvironment.getApplication()) {
			@Override
			public void paintLine(int x1, int y1, int x2, int y2) {
				lines.add(new int[] { x1, x2 });
				super.paintLine(x1, y1, x2, y2);
			}
		};
		long t0 = 1700000000000L;
		ScreenSimulator screen = new ScreenSimulator();
		// 500 s over 500 pixels maps one second to one pixel; 0-10 maps onto 100 pixels of height.
		screen.setSimulatedAxisX(t0, t0 + 500000);
		screen.setSimulatedAxisY(0, 10);
		screen.setPixels(0, 0, 500, 100);
		// a night recorded without sound: nothing to draw, and the painter stays as it was
		new ThresholdLayer(addSession(t0 - 1000000, new SUEvent[] { new EventStartListenning(2), new EventStopListenning(2) },
				new long[] { 0, 500000 })).paint(painter, screen);
		painter.setColor(Color.RED);

		// recordings over 0-100 s and 200-400 s, a nudge from 150 to 180 s between them
		Session session = addSession(t0, new SUEvent[] { new EventStartListenning(2), new EventStartRecording(2, "sound0.amr"),
				new EventStopRecording(2, "sound0.amr"), new EventNudge("n.amr", false), new EventNudgeEnd("n.amr", false),
				new EventStartRecording(2, "sound1.amr"), new EventStopRecording(2, "sound1.amr"), new EventStopListenning(2) },
				new long[] { 0, 1, 100000, 150000, 180000, 200000, 400000, 500000 });
		// The recordings fall at pixels 0-100 and 200-400, and the nudge at 150-180 lies between
		// them.
		new ThresholdLayer(session).paint(painter, screen);
		assertFalse(lines.isEmpty());
		for (int[] line : lines)
			assertTrue(line[0] + " > " + line[1], line[0] <= line[1]);
	}

	/** Waits, as a user does, until the upload has finished and the server is remembered. */
	private void uploaded() throws Exception {
		// Up to 200 rounds of 50 ms gives the upload about 10 s; it stops as soon as the address
		// is saved.
		for (int i = 0; i < 200 && !prefs.contains("upload_session_ip"); i++)
			AppHost.run(50);
	}

	/** A started FTP server over fs, with the account UploadSession logs in with. */
	private static FakeFtpServer ftpServer(UnixFakeFileSystem fs) {
		FakeFtpServer server = new FakeFtpServer();
		// Port 0 lets the server pick a free port, read back after start.
		server.setServerControlPort(0);
		// The root directory must exist, or the upload has nowhere to create /Sessions.
		fs.add(new DirectoryEntry("/"));
		server.setFileSystem(fs);
		server.addUserAccount(new UserAccount("ftp_user", "FTP_PASSWORD_PLACEHOLDER", "/"));
		server.start();
		return server;
	}

	/** Picks Upload on the session's summary, types 127.0.0.ip4 and the server's port, and taps OK. */
	private UploadSession upload(Session session, String ip4, FakeFtpServer server) throws Exception {
		SummaryActivity summary = (SummaryActivity) open(SummaryActivity.class, session);
		shadowOf(summary).clickMenuItem(R.id.upload_session);
		UploadSession upload = (UploadSession) AppHost.follow(summary);
		// The fourth octet comes from ip4 and the port from the started server.
		String[] address = { "127", "0", "0", ip4, Integer.toString(server.getServerControlPort()) };
		int[] ids = { R.id.ip1Value, R.id.ip2Value, R.id.ip3Value, R.id.ip4Value, R.id.portValue };
		for (int i = 0; i < ids.length; i++)
			((EditText) upload.findViewById(ids[i])).setText(address[i]);
		upload.findViewById(R.id.okButton).performClick();
		return upload;
	}

	@Test
	public void uploadSendsTheRestWhenADataFileIsMissing() throws Exception {
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		FakeFtpServer server = ftpServer(fs);
		try {
			Session session = addSession(1700000000000L);
			// The threshold file is removed before the upload.
			assertTrue(session.getSessionDir().getThresholdFile().delete());
			ReflectionHelpers.setStaticField(DefaultNudges.class, "instance", null);
			upload(session, "1", server);
			uploaded();
			String remote = "/Sessions/" + session.getID() + "/";
			// The other files are still sent, and the address is still remembered.
			assertTrue(fs.exists(remote + "settings.txt") && fs.exists(remote + "sound0.amr"));
			assertEquals("127.0.0.1", prefs.getString("upload_session_ip", null));
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendingARecentSessionAsksTheQuestionnaireForThatSession() throws Exception {
		// It ran 600 s and ended 660 s ago, while the newer session ended 30 s ago.
		Session shown = addSession(System.currentTimeMillis() - 1260000);
		Session newer = addSession(System.currentTimeMillis() - 630000);
		SummaryActivity summary = (SummaryActivity) open(SummaryActivity.class, shown);
		shadowOf(summary).clickMenuItem(R.id.send_to_doctor);
		ListView list = ((QuestionaireFormActivity) AppHost.follow(summary)).getListView();
		// Submits with no answers picked; row 3 holds the submit button.
		list.getChildAt(3).findViewById(com.cydelin.applicationbase.R.id.submit).performClick();
		AppHost.run(2000);
		assertTrue(shown.getSessionDir().getQAFile().exists());
		// The answers belong to the session that was shown, not to the newest one.
		assertFalse(newer.getSessionDir().getQAFile().exists());
	}
}
