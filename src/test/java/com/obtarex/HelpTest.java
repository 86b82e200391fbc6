package com.obtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.entities.HistoryItem;
import com.obtarex.settings.SettingsActivity;
import com.obtarex.settings.nudgeSelect.DefaultNudges;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpShowsThePageAndItsMenuOpensSettings() {
		Help help = Robolectric.setupActivity(Help.class);
		WebView web = (WebView) help.findViewById(R.id.webView);
		assertEquals("file:///android_asset/Snoring_U_Help_en.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(help).clickMenuItem(R.id.Settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void glossaryButtonShowsItsEntry() {
		Glossary glossary = Robolectric.setupActivity(Glossary.class);
		glossary.findViewById(R.id.glossary_inactive).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(glossary.getString(R.string.GLossary_inactive_threshold_info), message.getText().toString());
	}

	@Test
	public void uploadSendsTheSessionAndSelectedNudgeOnlyToAFullAddress() throws Exception {
		FakeFtpServer server = new FakeFtpServer();
		server.setServerControlPort(0);
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/"));
		server.setFileSystem(fs);
		server.addUserAccount(new UserAccount("ftp_user", "FTP_PASSWORD_PLACEHOLDER", "/"));
		server.start();
		try {
			// The session folder is where UploadSession looks (fixed when the class loads).
			File dir = new File((String) ReflectionHelpers.getStaticField(UploadSession.class, "EXTERNAL_DIR"), "night1");
			dir.mkdirs();
			for (String name : new String[] { "event.txt", "threshold.txt", "settings.txt", "sound0.amr" }) {
				FileWriter w = new FileWriter(new File(dir, name));
				w.write(name);
				w.close();
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ObtaRexApplication.instance);
			prefs.edit().putString(ObtaRexApplication.instance.getString(R.string.Settings_selected_sound_key), "1").commit();
			// A fresh copy of the default nudges into this test's storage.
			ReflectionHelpers.setStaticField(DefaultNudges.class, "instance", null);

			HistoryItem item = new HistoryItem();
			item.setSessionFolderName("night1");
			Intent intent = new Intent(ObtaRexApplication.instance, UploadSession.class).putExtra("Summray Folder", item);
			UploadSession upload = Robolectric.buildActivity(UploadSession.class, intent).setup().get();
			String[] address = { "127", "0", "0", "", Integer.toString(server.getServerControlPort()) };
			int[] ids = { R.id.ip1Value, R.id.ip2Value, R.id.ip3Value, R.id.ip4Value, R.id.portValue };
			for (int i = 0; i < ids.length; i++)
				((EditText) upload.findViewById(ids[i])).setText(address[i]);
			upload.findViewById(R.id.okButton).performClick();
			assertFalse(fs.exists("/Sessions"));
			assertFalse(prefs.contains("upload_session_ip"));

			((EditText) upload.findViewById(R.id.ip4Value)).setText("1");
			upload.findViewById(R.id.okButton).performClick();
			List<String> names = fs.listNames("/Sessions/night1");
			Collections.sort(names);
			assertEquals(Arrays.asList("dirinfo.txt", "event.txt", "settings.txt", "sound0.amr", "threshold.txt", "tone_mid.wav"), names);
			assertEquals("127.0.0.1", prefs.getString("upload_session_ip", null));
			assertEquals(server.getServerControlPort(), prefs.getInt("upload_session_port", 0));
		} finally {
			server.stop();
		}
	}
}
