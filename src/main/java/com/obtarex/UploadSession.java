/*
 * Lets the user enter an FTP server's four address octets and port, then uploads one recorded
 * session to it. onCreate installs input filters that reject octets above 255 and ports above
 * 65535. It also refills the fields from the last address and port saved in the default shared
 * preferences. Pressing OK reads the fields on the UI thread and starts a worker thread that logs
 * in, enters Sessions/<session folder> and writes a dirinfo.txt manifest. That thread then uploads
 * the manifest, the session's text files, its .amr clips and the selected nudge sounds. The
 * address and port are saved back only after every upload finished without an exception.
 */
package com.obtarex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanneren.qs.R;
import com.lanneren.sessiondata.SessionDir;
import com.obtarex.entities.HistoryItem;
import com.obtarex.settings.nudgeSelect.DefaultNudges;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class UploadSession extends Activity implements View.OnClickListener {

        /**
         * One field per address octet; each accepts at most three digits whose value is no more
         * than 255.
         */
        private EditText ip1Value;
        private EditText ip2Value;
        private EditText ip3Value;
        private EditText ip4Value;
        private EditText portValue;
        private Button okButton;
        private Button cancelButton;
        
        /**
         * The session chosen for upload, passed in as a serializable intent extra; its folder name
         * both finds the stored session and names the remote folder.
         */
        private HistoryItem historyItem;
        
        /**
         * Folder of recorded nudge sounds, ending in a slash; recorded nudge names taken from the
         * preferences are resolved against it.
         */
        private static final String NUDGES_DIR = ObtaRexApplication.getNudgesDir() + "/";
        
        /**
         * Login name and password sent to the FTP server right after connecting.
         */
        private static final String FTP_USERNAME = "ftp_user";
        private static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
        
        private SharedPreferences spref;
        /**
         * Preference keys for the last server used: the address is stored as dotted text and the
         * port as an int.
         */
        private static final String UPLOAD_SESSION_IP = "upload_session_ip";
        private static final String UPLOAD_SESSION_PORT = "upload_session_port";
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_upload_session);
                ip1Value = (EditText) findViewById(R.id.ip1Value);
                ip2Value = (EditText) findViewById(R.id.ip2Value);
                ip3Value = (EditText) findViewById(R.id.ip3Value);
                ip4Value = (EditText) findViewById(R.id.ip4Value);
                portValue = (EditText) findViewById(R.id.portValue);
                okButton = (Button) findViewById(R.id.okButton);
                cancelButton = (Button) findViewById(R.id.cancelButton);
                
                // The activity has to be started with the history item under SUMMARY_KEY_INTENT;
                // without any extras this call throws.
                this.historyItem = (HistoryItem) this.getIntent().getExtras().getSerializable(ObtaRexApplication.SUMMARY_KEY_INTENT);
                
                // An InputFilter that returns null keeps the edit as typed, while returning an
                // empty string discards the inserted text. This filter rebuilds the text the field
                // would hold after the edit and checks that, not the inserted characters alone.
                // For example, a field holding 25 accepts a typed 5 (giving 255) but rejects a 6
                // (giving 256).
                InputFilter ipValueFilter = new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                String result = null;
                                String sourceString = source.subSequence(start, end).toString();
                                StringBuilder destStringBuilder = new StringBuilder(dest);
                                destStringBuilder.replace(dstart, dend, sourceString);
                                String destString = destStringBuilder.toString();

                                // An empty result, such as after deleting every digit, is allowed
                                // so the field can be cleared.
                                if (destString.length() != 0)
                                {
                                        // A fourth character is refused before any parsing, so
                                        // 0255 is dropped even though its value is in range.
                                        if (destString.length() > 3)
                                        {
                                                // too long
                                                result = "";
                                        }
                                        else
                                        {
                                                int value = 0;
                                                try
                                                {
                                                        value = Integer.parseInt(destString);
                                                }
                                                catch (NumberFormatException e)
                                                {
                                                }
                                                // Three digits can still exceed the octet range,
                                                // e.g. 999, so the parsed value is checked as well.
                                                if (value > 255)
                                                {
                                                        result = "";
                                                }
                                        }
                                }
                                return result;
                        }

                };
                // The filter keeps no state between calls, so one instance serves all four octet
                // fields.
                InputFilter[] ipFilters = new InputFilter[] { ipValueFilter };
                ip1Value.setFilters(ipFilters);
                ip2Value.setFilters(ipFilters);
                ip3Value.setFilters(ipFilters);
                ip4Value.setFilters(ipFilters);

                // Same scheme as the octet filter, with limits of five characters and 65535: a
                // field holding 6553 keeps a typed 5 (65535) and drops a typed 6 (65536).
                InputFilter portValueFilter = new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                String result = null;
                                String sourceString = source.subSequence(start, end).toString();
                                StringBuilder destStringBuilder = new StringBuilder(dest);
                                destStringBuilder.replace(dstart, dend, sourceString);
                                String destString = destStringBuilder.toString();

                                if (destString.length() != 0)
                                {
                                        if (destString.length() > 5)
                                        {
                                                // too long
                                                result = "";
                                        }
                                        else
                                        {
                                                int value = 0;
                                                try
                                                {
                                                        value = Integer.parseInt(destString);
                                                }
                                                catch (NumberFormatException e)
                                                {
                                                }
                                                if (value > 65535)
                                                {
                                                        result = "";
                                                }
                                        }
                                }
                                return result;
                        }

                };
                InputFilter[] portFilters = new InputFilter[] { portValueFilter };
                portValue.setFilters(portFilters);

                okButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                
                this.spref = PreferenceManager.getDefaultSharedPreferences(ObtaRexApplication.instance);
                String serverIp = spref.getString(UPLOAD_SESSION_IP, "");
                if (serverIp.length() > 0) {
                        String[] ips = serverIp.split("\\.");
                        ip1Value.setText(ips[0]);
                        ip2Value.setText(ips[1]);
                        ip3Value.setText(ips[2]);
                        ip4Value.setText(ips[3]);
                }
                // A port of 0, the default when none is saved, leaves the port field empty.
                int serverPort = spref.getInt(UPLOAD_SESSION_PORT, 0);
                if (serverPort > 0) {
                        portValue.setText(Integer.toString(serverPort));
                }
        }

        /**
         * Parses each octet as decimal and joins the four numbers with dots, so leading zeros fall
         * away, e.g. 010 becomes 10. If any field is empty or does not parse, the method returns
         * null instead of an address.
         */
        private String getIpAddress() {
                int[] ipAddress = new int[4];
                try
                {
                        ipAddress[0] = Integer.parseInt(ip1Value.getText().toString(), 10);
                        ipAddress[1] = Integer.parseInt(ip2Value.getText().toString(), 10);
                        ipAddress[2] = Integer.parseInt(ip3Value.getText().toString(), 10);
                        ipAddress[3] = Integer.parseInt(ip4Value.getText().toString(), 10);
                }
                catch (NumberFormatException e)
                {
                        e.printStackTrace();
                        return null;
                }
                String stringValue = null;
                try
                {
                        stringValue = String.format("%s.%s.%s.%s", ipAddress[0], ipAddress[1], ipAddress[2], ipAddress[3]);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }
                return stringValue;
        }

        /**
         * Returns the port typed in, or -1 when the field is empty or does not parse.
         */
        private int getPortNumber() {
                int result = -1;
                try
                {
                        result = Integer.parseInt(portValue.getText().toString(), 10);
                }
                catch (NumberFormatException e)
                {
                }
                return result;
        }
        
        public void onClick(View view) {
                if (view == okButton) {
                        // The address and port are read here, before the thread starts, and a null
                        // address or a port of -1 is passed to connect unchanged.
                        String addr = getIpAddress();
                        int port = getPortNumber();
                        
                        // Android refuses network access on the UI thread, so the upload runs on
                        // a thread of its own.
                        new Thread(new Runnable() {
                                public void run() {
                                        // A new client is made on each press; any exception in the
                                        // steps below jumps to the outer catch, which prints it
                                        // and disconnects, so the preferences are then left
                                        // unchanged.
                                        FTPClient client = new FTPClient();
                     
                                        try
                                        {
                                                client.connect(addr, port);
                                                client.login(FTP_USERNAME, FTP_PASSWORD);
                                                // The session's text files are in its data folder, its clips in its audio folder.
                                                SessionDir storedSession = ((ObtaRexApplication) getApplication()).sessionBuilder.getSessions().get(historyItem.getSessionFolderName()).getSessionDir();
                                                String currDir = storedSession.getDataFolder() + File.separator;
                                                File audioDir = storedSession.getSoundDir();
                            
                                            	// Each create has its own catch, so a failure, such
                                            	// as the folder already existing from an earlier
                                            	// upload, is printed and the change into it still
                                            	// runs; a failed change of directory, by contrast,
                                            	// ends the whole upload.
                                            	try {
                                                    client.createDirectory("Sessions");
                                                }
                                                catch (Exception e) {
                                                	e.printStackTrace();
                                                }
                            
                                            	client.changeDirectory("Sessions");
                            
                                                try {
                                                    client.createDirectory(historyItem.getSessionFolderName());
                                                } catch (Exception e) {
                                                	e.printStackTrace();
                                                }
                                
                                                // From here on, uploads land in Sessions/<session
                                                // folder name>, which is now the current remote
                                                // directory.
                                                client.changeDirectory(historyItem.getSessionFolderName());
                                
                                                File sessionDir = new File(currDir);
                                                // dirinfo.txt overwrites any older copy in the local session
                                                // folder and is uploaded first. Its layout is "#TYPE=SESSION",
                                                // then one "name,bytes" line per file, e.g. "event.txt,1024", then
                                                // "#EOF". A file that is absent is listed with size 0 and not sent.
                                                PrintWriter dirInfo = new PrintWriter(new File(currDir, "dirinfo.txt"));

                                            	// The header comes first, then the three text files
                                            	// in a fixed order: threshold, event, settings.
                                            	dirInfo.println("#TYPE=SESSION");

                                                dirInfo.print("threshold.txt,");
                                                File file = new File(sessionDir, "threshold.txt");
                                                if (file.exists())
                                                	dirInfo.println(file.length());
                                                else
                                                	dirInfo.println(0);

                                                dirInfo.print("event.txt,");
                                                file = new File(sessionDir, "event.txt");
                                                if (file.exists())
                                                	dirInfo.println(file.length());
                                                else
                                                	dirInfo.println(0);

                                           	dirInfo.print("settings.txt,");
                                                file = new File(sessionDir, "settings.txt");
                                                if (file.exists())
                                                	dirInfo.println(file.length());
                                                else
                                                	dirInfo.println(0);

                                                // A night recorded without sound has no audio folder and no clips.
                                                String fileNames[] = audioDir == null ? new String[0] : audioDir.list(new FilenameFilter() {
                                        
                                                        // Only names ending in .amr count as clips; other
                                                        // files in the audio folder are neither listed nor
                                                        // uploaded.
                                                        @Override
                                                        public boolean accept(File dir, String filename) {
                                                                return (filename.endsWith(".amr"));
                                                        }
                                                });
                                                // fileList keeps the clip names in manifest order so
                                                // the same clips are uploaded later from the audio
                                                // folder.
                                                List<String> fileList = new ArrayList<String>();

                                                for (String fileName : fileNames) {
                                                        fileList.add(fileName);
                                         
                                                        dirInfo.print(fileName + ",");
                                                        file = new File(audioDir, fileName);
                                                        if (file.exists())
                                                        	dirInfo.println(file.length());
                                                        else
                                                        	dirInfo.println(0);
                                                }
                                
                                                /**
                                                 * Get the selected nudges from the shared preferences
                                                 */
                                                String key = UploadSession.this.getString(R.string.Settings_selected_sound_key);
                                                // The setting is a comma-separated list: entries
                                                // ending in .amr name recorded nudges in the nudges
                                                // folder, and any other entry is an index into the
                                                // predefined nudge list. With no setting stored, the
                                                // default 0 selects the first predefined nudge. For
                                                // example, 2,mine.amr yields predefined nudge 2 and
                                                // the recorded file mine.amr.
                                                String fileNamesStr = spref.getString(key, "0");
                                                String nudgeNames[] = fileNamesStr.split(",");
                                                List<String> recordedNudges = new ArrayList<String>();
                                                List<String> predefinedNudges = new ArrayList<String>();
                                                for (String fileName : nudgeNames) {
                                                        if (fileName.endsWith(".amr")) {
                                                                recordedNudges.add(fileName);
                                                                dirInfo.print(fileName + ",");
                                                                file = new File(NUDGES_DIR, fileName);
                                                                if (file.exists())
                                                                        dirInfo.println(file.length());
                                                                else
                                                                        dirInfo.println(0);
                                                        } else {
                                                                // An entry that neither ends in .amr nor parses as a
                                                                // number makes parseInt throw, which ends the upload
                                                                // through the outer catch.
                                                                int position = Integer.parseInt(fileName, 10);
                                                                DefaultNudges dns = DefaultNudges.getInstance(UploadSession.this);
                                                                // Predefined nudges sit in the DefNudges folder
                                                                // under the QS folder. The full path is kept for the
                                                                // upload, while the manifest gets only the part
                                                                // after the last slash, e.g. a path ending
                                                                // /DefNudges/chime.amr is listed as chime.amr.
                                                                fileName = Global.getQSFolder() + "/DefNudges/" + dns.getPredefinedNudges().get(position).getFileName();
                                                                predefinedNudges.add(fileName);

                                                                 String onlyName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                                                 dirInfo.print(onlyName + ",");
                                                                 file = new File(fileName);
                                                                 if (file.exists())
                                                                 dirInfo.println(file.length());
                                                                 else
                                                                 dirInfo.println(0);
                                                        }
                                                }
                                 
                                                // The terminator is written and the writer closed
                                                // before any upload, so the manifest file on disk is
                                                // complete when it is sent.
                                                dirInfo.println("#EOF");
                                                dirInfo.close();
                        
                                            	// Binary mode sends the audio and text bytes without
                                            	// any line-ending conversion.
                                            	client.setType(FTPClient.TYPE_BINARY);
                                            	client.upload(new File(currDir, "dirinfo.txt"));
                                            	// After the manifest come the text files in the
                                            	// order event, threshold, settings, each only if it
                                            	// exists, which differs from their order in the
                                            	// manifest; then the clips, recorded nudges and
                                            	// predefined nudges follow.
                                            	if (new File(currDir, "event.txt").exists())
                                            	        client.upload(new File(currDir, "event.txt"));
                                            	if (new File(currDir, "threshold.txt").exists())
                                            	        client.upload(new File(currDir, "threshold.txt"));
                                            	if (new File(currDir, "settings.txt").exists())
                                            	        client.upload(new File(currDir, "settings.txt"));
                	                            for (String fileName : fileList) {
                	                                    client.upload(new File(audioDir, fileName));
                	                            }
                	                            for (String fileName : recordedNudges) {
                	                            	client.upload(new File(NUDGES_DIR, fileName));
                	                            }
                	                              for (String fileName : predefinedNudges) {
                	                            	  client.upload(new File(fileName));
                	                              }
                       
                                            // Now save the items in shared preferences
                
                                               String serverIp = ip1Value.getText().toString() + "." + ip2Value.getText().toString() + "." + ip3Value.getText().toString() + "." + ip4Value.getText().toString();
                                               // The address is saved as the raw text of the four
                                               // fields joined by dots, the form onCreate splits
                                               // again. If the port does not parse, it stays 0
                                               // here, and the next onCreate then leaves the port
                                               // field empty.
                                               int serverPort = 0;
                                               try {
                                                       serverPort = Integer.parseInt(portValue.getText().toString(), 10);
                                               } catch (NumberFormatException e) {
                                                       e.printStackTrace();
                                               }
                                               SharedPreferences.Editor editor = spref.edit();
                                               editor.putString(UPLOAD_SESSION_IP, serverIp);
                                               editor.putInt(UPLOAD_SESSION_PORT, serverPort);
                                               // commit writes the preferences before it returns,
                                               // and it runs here on the worker thread rather than
                                               // the UI thread.
                                               editor.commit();

                                                // The true argument has a QUIT command sent to the
                                                // server before the connection is closed.
                                                client.disconnect(true);

                                        }
                                        catch (Exception e) {
                                                e.printStackTrace();
                                                // Disconnecting after a failure may itself throw,
                                                // for example when connect never succeeded, so it
                                                // has its own catch.
                                                try {
                                                	client.disconnect(true);
                                                } catch (Exception e1) {
                                                	e1.printStackTrace();
                                                }
                                        }
                                }
                        }).start();
                } else if (view == cancelButton) {
                        finish();
                }
        }
        
}
