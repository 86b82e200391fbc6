package com.pelnotia.error_report;

import android.content.Context;

import com.pelnotia.lorrizo.db.datatypes.User;
import com.obtarex.Global;
import com.obtarex.ObtaRexApplication;
import com.obtarex.util.DebugUtils;
import com.obtarex.util.MailUtils;
import com.obtarex.util.TeeStream;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Static hooks that mail error and crash reports to support and copy console output into the log
 * file.
 */
public class ErrorReport {
	private static TeeStream console;
	static Context ctx;
	private static final String SUPPORT_EMAIL = "support@app-vendor.example";

	/**
	 * This will enable this module and ErrorReport's features.
	 * No need to call anything after this call (other than catching exceptions).
	 * @param context The aplication's context.
	 */
	public static void init(Context context) {
		ctx = context;
		
		// The handler is constructed before it is installed, so it records the previous default
		// handler as its fallback.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		// Redirects System.out and System.err to the log file. This will cause every println in the code to be
		// printed to the log file too.
		PrintStream out = null;
		try {
			
			// The log is opened in append mode, so earlier content is kept.
			FileOutputStream fos = new FileOutputStream(Global.getLogFile(), true);
			out = new PrintStream(fos);
			// Both replacement streams write through the same file stream.
			PrintStream tee = new TeeStream(System.out, out);
			System.setOut(tee);
			tee = new TeeStream(System.err, out);
			System.setErr(tee);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This will send mail to support with information about an Exception that happend
	 * in the context.
	 * @param context The context in which ths error occured.
	 * @param e The Exception
	 */
	public static void sendErrorReport(final Context context, final Exception e) {
		// Mailing runs on the posted handler, not on the caller's thread, and its failures are
		// only printed.
		ObtaRexApplication.ServiceHandle.post(new Runnable() {
			@Override
			public void run() {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					// User info is added only when the context is the application itself; any
					// other context gets just the stack trace.
					if (context instanceof ObtaRexApplication) {
						MailUtils.sendMail(SUPPORT_EMAIL, "Error Report from " + Global.getApplicationDetails(), DebugUtils.toString(((ObtaRexApplication) context).sessionBuilder.getDefaultUser().getUserInfo()) + "\n" + sw.toString(), Global.getLogFile());
					}
					else {
						MailUtils.sendMail(SUPPORT_EMAIL, "Error Report from " + Global.getApplicationDetails(), sw.toString(), Global.getLogFile());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}
	
	public static void sendErrorReport(final Exception e) {
		ObtaRexApplication.ServiceHandle.post(new Runnable() {
			@Override
			public void run() {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					// This reads the user from the application instance, so user info is always
					// included.
					MailUtils.sendMail(SUPPORT_EMAIL, "Error Report from " + Global.getApplicationDetails(), DebugUtils.toString(ObtaRexApplication.instance.sessionBuilder.getDefaultUser().getUserInfo()) + "\n" + sw.toString(), Global.getLogFile());
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}

	public void log(String e) {

	}

	public void log(Object e) {

	}

	public void log(Exception e) {

	}

	/**
	 * Mails a crash report on a background thread and waits for it, then hands the throwable to the
	 * handler that was the default when this was created.
	 */
	public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler defaultUEH;
		private String localPath;
		private String url;

		public CustomExceptionHandler() {
			// This reads the current default, so it must run before this handler replaces it.
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}

		@Override
		public void uncaughtException(Thread t, final Throwable e) {
			// The mail goes on a separate thread (the crashed one may be the main thread, where
			// Android refuses network use), and the previous handler, which ends the process, is
			// called once it is done.
			Thread report = new Thread() {
				@Override
				public void run() {
					try {
						final Writer result = new StringWriter();
						final PrintWriter printWriter = new PrintWriter(result);
						e.printStackTrace(printWriter);
						String stacktrace = result.toString();
						printWriter.close();
						User u = ((ObtaRexApplication) ctx.getApplicationContext()).sessionBuilder.getDefaultUser();
						
						
						// Each user field becomes "unknown" when there is no default user.
						MailUtils.sendMail(SUPPORT_EMAIL, "Crash Report from " + Global.getAppQualifier(ctx),  "User "  + (u == null? "unknown" :
								u.getName()) + "\nEmail " + (u == null? "unknown" : u.getEmail()) + "\nSerial " + (u == null? "unknown" : u.getUserInfo().serialKey) + "\n" + stacktrace);

						writeToFile(stacktrace);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			report.start();
			try {
				report.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			// pass the exception on to the default handler
			defaultUEH.uncaughtException(t, e);
		}

		/**
		 * Appends this stack trace to the log.
		 */
		final void writeToFile(String stacktrace) {
			try {
				BufferedWriter bos = new BufferedWriter(new FileWriter(Global.getLogFile(), true));
				bos.write(stacktrace);
				bos.flush();
				bos.close();
				
				User u = ((ObtaRexApplication) ctx.getApplicationContext()).sessionBuilder.getDefaultUser();
				// mail and delete the log once it grows beyond 5 MB
				if (Global.getLogFile().length() > 5 * Math.pow(2, 20) ) {
					// The threshold is 5 * 2^20 = 5,242,880 bytes.
					MailUtils.sendMail(SUPPORT_EMAIL, "Log Report from " + Global.getApplicationDetails(),
							"User "  + u.getName() +
							"\nEmail " + u.getEmail() +
							"\nSerial " + u.getUserInfo().serialKey, Global.getLogFile());
					// The log is deleted after mailing, so later writes start a new file.
					Global.getLogFile().delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
