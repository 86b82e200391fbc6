/*
 * Imports a session folder for a user as a progress made of steps. The constructor copies the
 * folder into the user's table storage and may queue removal of the original. doProgress then runs
 * that removal, builds the session with CreateSessionProgress, and stores the result in the
 * owner's table. This object listens to its steps.
 */
package com.pelnotia.lorrizo.session_handling.progresses;

import com.pelnotia.progress.Progress;
import com.pelnotia.lorrizo.db.ItemAlreadyExistsException;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.lanneren.sessiondata.SessionDir;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class AddSessionProgress extends Progress<Object> {

	private CopyFileProgress copyProgress;
	private RemoveFileProgress removeProgress;
	private CreateSessionProgress createSessionProgress;
	private User owner;
	private Session session;

	@Override
	protected long computeProgressEnd() {
		// Sums only the steps run by doProgress; the copy done in the constructor is not counted.
		long sum = createSessionProgress.computeProgressEnd();
		if (removeProgress != null)
			sum += removeProgress.computeProgressEnd();
		return sum;
	}

	public AddSessionProgress(User user, File newSessionLocation, boolean bDeleteOriginalLocation) throws IOException {
		this.owner = user;
		File sourceLocation = moveSessionFilesIfNeeded(user, newSessionLocation, bDeleteOriginalLocation);
		createSessionProgress = new CreateSessionProgress(owner, sourceLocation);
		createSessionProgress.addProgressListener(this);
	}

	public AddSessionProgress(User user, Session session, boolean bDeleteOriginalLocation) throws IOException {
		this.owner = user;
		this.session = session;
		File sourceLocation = moveSessionFilesIfNeeded(user, session.getSessionDir().getParentFolder(), bDeleteOriginalLocation);
		createSessionProgress = new CreateSessionProgress(owner, sourceLocation);
		createSessionProgress.addProgressListener(this);
	}

	@Override
	public Object doProgress() {

		fireEndComupted(computeProgressEnd());
		if (removeProgress != null)
			removeProgress.doProgress();

		Session session = createSessionProgress.doProgress();
		// fireDone is sent only when a session was built. A session that already exists is updated
		// rather than added.
		if (session != null) {

			try {
				owner.getTable().add(session);
			} catch (ItemAlreadyExistsException e) {
				owner.getTable().update((Session) e.getExistingItem(), session);
			}
			fireDone();
		}
		return null;
	}

	private File moveSessionFilesIfNeeded(User u, File sessionDir, boolean bDeleteOriginalLocation) throws IOException {
		// The target folder is named by the session id, inside the table's folder. If the source
		// already is that folder, nothing is copied or removed. An invalid folder or an unreadable
		// id throws before any copy.
		SessionDir sd = SessionDir.newSessionDir(sessionDir);
		if (sd == null)
			throw new IOException("session dir is invalid : " + sessionDir);
		String sessionId = Session.getSessionId(sd.getEventsFile());
		if (sessionId == null)
			throw new IOException("couldnt read session id");
		File sessionsFolder = new File(u.getTable().getAbsolutePath());
		File internalSessionDir = new File(sessionsFolder, sessionId);
		if (!sessionDir.equals(internalSessionDir)) {
			FileUtils.copyDirectory(sessionDir, internalSessionDir);
			if (bDeleteOriginalLocation) {
				removeProgress = new RemoveFileProgress(sessionDir);
				removeProgress.addProgressListener(this);
			}
		}
		return internalSessionDir;
	}

	/**
	 * Holds the session given to the second constructor, and is null for the first.
	 */
	public Session getSession() {
		return session;
	}
}
