/*
 * Tests that error reports reach a mail server. Before each test a GreenMail SMTP server starts on
 * a free local port, the port is handed to the app through the MailUtils.PORT system property, and
 * the app is started so its service runs. The tests check that a failing LongTask mails a report
 * with the console log attached, and that a SendMailTask against a stopped server ends in the
 * error dialog. They also check that the crash handler mails its report before handing the crash
 * on.
 */
package com.pelnotia.error_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanneren.qs.R;
import com.obtarex.AppHost;
import com.obtarex.task.EMail;
import com.obtarex.task.LongTask;
import com.obtarex.task.SendMailTask;
import com.obtarex.util.MailUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportMailTest {
	private GreenMail smtp;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 makes the system pick a free port. The socket is closed again so GreenMail can
		// bind that same port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The property is set before the app starts and before any mail is sent. tearDown clears
		// it so it does not carry into later tests in the same JVM.
		System.setProperty(MailUtils.PORT, String.valueOf(port));
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// the app's start brings up its service, on whose thread reports are mailed
		activity = AppHost.startApp();
	}

	@After
	public void tearDown() {
		smtp.stop();
		System.clearProperty(MailUtils.PORT);
	}

	@Test
	public void longTaskErrorMailsSupportWithTheLog() throws Exception {
		// console output and a crash trace both reach the log, one after the other
		System.out.println("console line");
		new ErrorReport.CustomExceptionHandler().writeToFile("crash trace");
		new LongTask<Void>(activity) {
			@Override
			protected void doTask() throws Exception {
				// execute().get() waits for the task itself. The report is mailed afterwards on
				// the service's thread, which is why the test then waits up to 10 s for one
				// message.
				throw new IOException("disk gone");
			}
		}.execute().get();

		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("support@app-vendor.example", m.getAllRecipients()[0].toString());
		assertTrue(m.getSubject().startsWith("Error Report from "));
		// The message is multipart: part 0 is the body with the exception message, and part 1 is
		// the console.txt attachment.
		MimeMultipart parts = (MimeMultipart) m.getContent();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("disk gone"));
		assertEquals("console.txt", parts.getBodyPart(1).getFileName());
		String log = GreenMailUtil.getBody(parts.getBodyPart(1));
		// indexOf returns -1 when a text is missing, so this needs the console line present and
		// earlier than the trace. The log itself is the failure message.
		assertTrue(log, log.indexOf("console line") >= 0 && log.indexOf("console line") < log.indexOf("crash trace"));
	}

	@Test
	public void sendingWithTheServerDownReachesTheCallersErrorPath() throws Exception {
		// The server is stopped first so the send fails. The task is still awaited with get, and
		// run lets the error dialog be posted.
		smtp.stop();
		File f = new File(activity.getFilesDir(), "qa.txt");
		FileWriter w = new FileWriter(f);
		w.write("answers");
		w.close();
		EMail mail = new EMail();
		mail.to = "doctor@localhost";
		mail.subject = "Session";
		mail.attach(f);
		new SendMailTask(activity, mail).execute().get();
		AppHost.run(100);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(error);
		assertEquals(activity.getString(R.string.error_processing), shadowOf(error).getMessage());
	}

	@Test
	public void aCrashIsMailedBeforeThePreviousHandlerEndsTheApp() throws Exception {
		// The default handler is swapped for one that records how many mails had arrived when it
		// was called. It is restored in finally even if the handler throws.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final int[] mailedBefore = {-1};
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> mailedBefore[0] = smtp.getReceivedMessages().length);
		try {
			// uncaughtException is called directly, so it runs synchronously here. If the previous
			// handler is never reached, the count stays -1; a count of 1 means the mail went out
			// first.
			new ErrorReport.CustomExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		assertEquals(1, mailedBefore[0]);
	}
}
