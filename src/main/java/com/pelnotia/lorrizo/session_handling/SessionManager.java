/*
 * Provides one shared SessionManager that registers a user and imports a session folder for that
 * user. addOrUpdateSession is synchronized, so imports through the instance run one at a time.
 */
package com.pelnotia.lorrizo.session_handling;

import com.pelnotia.error_report.ErrorReport;
import com.pelnotia.progress.ProgressListener;
import com.pelnotia.lorrizo.db.ItemAlreadyExistsException;
import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.pelnotia.lorrizo.session_handling.progresses.AddSessionProgress;

import java.io.File;
import java.io.IOException;

public class SessionManager {

	private static SessionManager instance;

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();

		return instance;
	}

	public synchronized void addOrUpdateSession(Table<User> userTable, User user, File sessionFolder, boolean bMoveToInternalStorage) throws IOException {
		try {
			// If the user already exists, the stored user is used instead, so the session attaches
			// to that record.
			userTable.add(user);
		} catch (ItemAlreadyExistsException e) {
			user = (User) e.getExistingItem();
		}
		// The constructor already copies the folder into storage. Only errors reach this listener,
		// and it forwards them as error reports.
		final AddSessionProgress addSessionProgress = new AddSessionProgress(user, sessionFolder, bMoveToInternalStorage);
		addSessionProgress.addProgressListener(new ProgressListener() {

			@Override
			public void onUpdateProgress(long newProgress) {
			}

			@Override
			public void onTitleUpdate(String title) {
			}

			@Override
			public void onError(Exception ex) {
				ErrorReport.sendErrorReport(new Exception(ex));
			}

			@Override
			public void onProgressEndComputed(long progressEnd) {
			}

			@Override
			public void onDone() {
			}
		});
		addSessionProgress.doProgress();

		userTable.update(user, user);
	}
}
