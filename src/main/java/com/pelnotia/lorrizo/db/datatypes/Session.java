/*
 * Represents one recorded session as a table item: summary statistics are stored as JSON in
 * summary.dat, next to whatever the base class persists. The first constructor only creates the
 * session directory, so summaryInfo stays null until readSelf loads it. The second constructor
 * computes the summary at once from an existing SessionDir. readSelf loads the summary, then the
 * base part, then the questionnaire file, and writeSelf writes the summary before the base part.
 * onVersionConflict rebuilds the summary from the raw session data and writes it again.
 */
package com.pelnotia.lorrizo.db.datatypes;

import com.pelnotia.error_report.ErrorReport;
import com.pelnotia.lorrizo.db.TableItem;
import com.pelnotia.lorrizo.orjsonserializer.JsonSerializer;
import com.lanneren.sessiondata.SessionData;
import com.lanneren.sessiondata.SessionDir;
import com.obtarex.Question;
import com.obtarex.util.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Session extends TableItem {
	/**
	 * Returned by getVersion.
	 */
	public static final String VERSION = "1.9.2";
	private static final String SUMMARY_FILENAME = "summary.dat";
	private static final JsonSerializer jsonSerializer = new JsonSerializer();
	private MetaData metaData;
	private final SessionDir mSessionDir;
	private SummaryInfo summaryInfo;

	private boolean initDone;
	private SessionData mSessionData;

	private static final String COMPLIANCE_FILENAME = "compliance";
	private ArrayList<Question> questionaire;

	/**
	 * Leaves summaryInfo null, so toString and getSnoreScore throw until readSelf has run, while
	 * getStart, getEnd and getLength return 0.
	 */
	public Session(File containingDir) throws IOException{
		super(containingDir);
		mSessionDir = SessionDir.newSessionDir(containingDir);
		if (mSessionDir == null)
			throw new SessionDirIsNullException();
		
	}
	
	public Session(File containingDir,SessionDir sesDir) throws IOException {
		super(containingDir);
		this.mSessionDir = sesDir;
		// Computes the summary immediately from the session's events and samples, which means
		// reading all of its recorded data.
		this.summaryInfo = new SummaryInfo(sesDir);
	}
	
	/**
	 * Created on the first call and reused by later calls.
	 */
	public SessionData getSessionData() {
		if (mSessionData == null)
			mSessionData = new SessionData(mSessionDir);
		return mSessionData;
	}
	@Override
	public String toString() {
		return summaryInfo.start;
	}
	@Override
	public void destroySelf() {
		super.destroySelf();
		// The session directory is removed before summary.dat is deleted from the data directory.
		if(mSessionDir!=null)
			mSessionDir.removeSessionDir();
		new File(getDataDir(),SUMMARY_FILENAME).delete();
	}
	
	public SessionDir getSessionDir() {
		return mSessionDir;
	}
	
	/**
	 * Returns the text before the first comma on the file's first line, so a first line of
	 * "S17,start" gives "S17". It returns null when the file is missing, has no first line or no
	 * comma, or cannot be read; read errors are reported instead of thrown.
	 */
	public static String getSessionId(File eventFile) {
		String firstRecord = null;
		try {
			if (!eventFile.exists())
				return null;
			firstRecord = IOUtils.readLine(eventFile);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReport.sendErrorReport(e);
		}
		if (firstRecord != null) {
			int end = firstRecord.indexOf(",");

			if (end != -1)
				return firstRecord.substring(0, end);
		}
		return null;
	}

	protected void initSelf() {
		super.initSelf();
		initDone = true;
	}
	
	/**
	 * Expects the whole JSON summary on the first line, as writeSelf writes it. A missing
	 * summary.dat is rethrown; any other failure is printed and swallowed, which skips the
	 * remaining steps, including super.readSelf and the questionnaire load.
	 */
	public void readSelf(File dataParentFolder) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(dataParentFolder,SUMMARY_FILENAME)));

			String str = br.readLine();
			summaryInfo = (SummaryInfo) jsonSerializer.deserialize(str, SummaryInfo.class);
			super.readSelf(dataParentFolder);
			 // reading the questionnaire.
			File qaFile = mSessionDir.getQAFile();
			// A file of zero or one byte counts as no questionnaire, so the field keeps its
			// previous value.
			if (qaFile.exists() && qaFile.length()>1)
				questionaire = (ArrayList<Question>) jsonSerializer.deserializeCollection(mSessionDir.getQAFile(), ArrayList.class, Question.class);
			
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null)
				br.close();
		}
	}

	/**
	 * Any exception, including one from super.writeSelf, is printed rather than passed to the
	 * caller.
	 */
	public void writeSelf(File writeToDir) throws IOException {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(writeToDir,SUMMARY_FILENAME)));
			bw.write(jsonSerializer.serialize(summaryInfo));
			bw.close();
			super.writeSelf(writeToDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Rebuilds the summary from the session directory and rewrites summary.dat before the base
	 * handler runs; if the rebuild fails, the error is printed and the base handler still runs.
	 */
	protected void onVersionConflict() {
		try {
			System.out.println("recomputing session");
			summaryInfo = new SummaryInfo(getSessionDir());
			writeSelf(getDataDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onVersionConflict();
	}
	
	public String getVersion() {
		return VERSION;
	}

	public SummaryInfo getSummeryInfo() {
		return summaryInfo;
	}

	public String getID() {
		return mSessionDir.getSessionId();
	}
	
	public long getEnd() {
		return(summaryInfo==null)?0:summaryInfo.endTime;
	}

	public long getStart() {
		return (summaryInfo==null)?0:summaryInfo.startTime;
	}
	
	/**
	 * True only when a questionnaire is held in memory and the file on disk still has more than
	 * one byte.
	 */
	public boolean hasQuestinaire(){
		File qaFile = mSessionDir.getQAFile();
		return (questionaire!=null && qaFile.exists() && qaFile.length()>1);
	}

	public long getLength() {
		return getEnd()-getStart();
	}

	/**
	 * The in-memory list is replaced before writing, so it stays replaced even if serialization
	 * throws.
	 */
	public void updateQuestionaire(ArrayList<Question> questionaire) throws Exception {
		this.questionaire = questionaire;
		(new JsonSerializer()).serialize(questionaire,getSessionDir().getQAFile());
	}

	public ArrayList<Question> getQuestionaire() {
		return questionaire;
	}

	/**
	 * Unlike getStart and getEnd, this throws when no summary is loaded.
	 */
	public double getSnoreScore() {
		return summaryInfo.snoreScore;
	}
	
	
}
