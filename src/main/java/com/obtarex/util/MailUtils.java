/*
 * Each mail is built as a multipart MIME message, a UTF-8 text part first and then one part per
 * attachment, and sent through the SMTP server named in the system properties. The two sendMail
 * overloads differ only in where the attachment parts come from: files on disk, or byte arrays
 * with given names. sendSession picks the recipient and filters the files, then uses the file
 * overload.
 */
package com.obtarex.util;

import com.obtarex.Global;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends mail by SMTP, attachments as MIME parts. The server and the sender are Java system
 * properties: mail.smtp.host (default 127.0.0.1), mail.smtp.port (default 25) and mail.from
 * (default quitsnoring@localhost). Every method throws when sending fails.
 */
public class MailUtils
{
	/**
	 * These keys are used both to read the system properties and as property names for the
	 * javax.mail session.
	 */
	public static final String HOST = "mail.smtp.host";
	public static final String PORT = "mail.smtp.port";
	public static final String FROM = "mail.from";

	public static void sendMail(String to, String subject, String body, File... attachments) throws Exception
	{
		MimeBodyPart[] parts = new MimeBodyPart[attachments.length];
		for( int i = 0 ; i < attachments.length ; i++ )
		{
			parts[i] = new MimeBodyPart();
			// attachFile takes the part's content and name from the file.
			parts[i].attachFile(attachments[i]);
		}
		send(to, subject, body, parts);
	}

	/**
	 * @param body may be null, then the mail holds only the attachments.
	 */
	public static void sendMail(String to, String subject, String body, byte[][] filesData, String[] fileNames) throws Exception
	{
		// filesData and fileNames are matched by index, so fileNames must be at least as long as
		// filesData.
		MimeBodyPart[] parts = new MimeBodyPart[filesData.length];
		for( int i = 0 ; i < filesData.length ; i++ )
		{
			parts[i] = new MimeBodyPart();
			// Every byte attachment gets the generic binary type, whatever its name.
			parts[i].setDataHandler(new DataHandler(new ByteArrayDataSource(filesData[i], "application/octet-stream")));
			parts[i].setFileName(fileNames[i]);
		}
		send(to, subject, body, parts);
	}

	/**
	 * Mails the session's files to the user's doctor: the address registration stored, else the one
	 * the patient typed. Null entries and files that are not there are left out.
	 */
	public static void sendSession(User user, Session s, File[] files) throws Exception
	{
		// An empty stored address counts as missing, the same as null.
		String doctor = user.getDoctorEmailAccount();
		if( doctor == null || doctor.length() == 0 )
			doctor = user.getUserInfo().doctorEmailByPatient;
		ArrayList<File> attachments = new ArrayList<File>();
		// Absent files are dropped, and the mail still goes with whatever remains, even with no
		// attachments.
		for( File f : files )
			if( f != null && f.exists() )
				attachments.add(f);
		// The subject shows the summary start in its string form, and the body is the application
		// details.
		sendMail(doctor, "Session of " + user.getName() + " from " + s.getSummeryInfo().start,
				Global.getApplicationDetails(), attachments.toArray(new File[attachments.size()]));
	}

	private static void send(String to, String subject, String body, MimeBodyPart[] attachments) throws Exception
	{
		Properties props = new Properties();
		// The properties are read on each send, so values changed at runtime apply to the next
		// mail.
		props.put(HOST, System.getProperty(HOST, "127.0.0.1"));
		props.put(PORT, System.getProperty(PORT, "25"));
		MimeMessage msg = new MimeMessage(javax.mail.Session.getInstance(props));
		msg.setFrom(new InternetAddress(System.getProperty(FROM, "quitsnoring@localhost")));
		// InternetAddress.parse accepts a comma-separated list, so to can name several recipients.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject, "UTF-8");
		msg.setSentDate(new Date());
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		// A null body becomes an empty text part, so the message always has at least one part.
		text.setText(body == null ? "" : body, "UTF-8");
		content.addBodyPart(text);
		for( MimeBodyPart part : attachments )
			content.addBodyPart(part);
		msg.setContent(content);
		// Transport.send connects, sends and closes for this one message.
		Transport.send(msg);
	}
}
