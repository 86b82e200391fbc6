/*
 * Builds a Session from a folder in the user's table storage and writes a settings file with the
 * current snore length limits. doProgress reports an end of 1, passes errors to listeners and
 * always calls fireDone.
 */
package com.pelnotia.lorrizo.session_handling.progresses;

import com.pelnotia.progress.Progress;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.lanneren.sessiondata.SessionDir;
import com.obtarex.settings.Settings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CreateSessionProgress extends Progress<Session> {

	private SessionDir sessionDir;
	private File containingDir;

	public CreateSessionProgress(User subject, File newSessionDir) {

		this.containingDir = new File(subject.getTable().getAbsolutePath());
		// Null when the folder isn't a valid session directory; doProgress then reports an error
		// and returns null.
		this.sessionDir = SessionDir.newSessionDir(newSessionDir);
	}

	@Override
	public Session doProgress() {
		fireEndComupted(computeProgressEnd());
		Session res = null;
		if (sessionDir == null) {
			fireErrorOccurred(new RuntimeException("session dir is null"));
			fireDone();
			return null;
		}

		try {
			res = new Session(containingDir, sessionDir);

			File settingsFile = res.getSessionDir().getSettingsFile();
			writeSettings(settingsFile);
		} catch (Exception e) {
			e.printStackTrace();
			fireErrorOccurred(e);
		}
		fireDone();
		return res;
	}

	private void writeSettings(File settingsFile) throws IOException {

		Float shortestSnore = (Float) Settings.getSetting(Settings.KEY_SHORTEST_SNORE);
		// Each line has the form "name=value@", such as "Shortest Snore=0.5@". A null setting is
		// written as "null", and the file is overwritten.
		String shortestSnoreLine = "Shortest Snore" + "=" + shortestSnore + "@" + "\n";
		Float longestSnore = (Float) Settings.getSetting(Settings.KEY_LONGEST_SNORE);
		String longestSnoreLine = "Longest Snore" + "=" + longestSnore + "@" + "\n";

		BufferedWriter bw = new BufferedWriter(new FileWriter(settingsFile));
		bw.write(shortestSnoreLine + longestSnoreLine);

		bw.close();
	}

	@Override
	protected long computeProgressEnd() {
		return 1;
	}

}
