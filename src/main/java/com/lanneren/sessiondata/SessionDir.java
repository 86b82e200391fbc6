/*
 * Locates and lays out one session on disk: a parent folder holding a data subfolder with the text
 * files, plus graph and audio subfolders. newSessionDir accepts either a folder that already has
 * data, or one whose data folder or events file sits elsewhere inside it, in which case
 * arrangeSessionFolder moves things into place first; it returns null when no data folder results.
 * The getters then build File paths under the parent or data folder, some returning null when the
 * file is missing or has at most one byte, and the graph getters create the graph folder on
 * demand.
 */
package com.lanneren.sessiondata;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

public class SessionDir
{
	//file in sessionDataFolder
	public static final String FILE_EVENTS = "event.txt";
	public static final String FILE_VO_CACHE_TS = "vo_cache_ts.dat";
	public static final String FILE_VO_CACHE_SAMPLES = "vo_cache_samples.dat";
	public static final String FILE_SAMPLES = "threshold.txt";
	public static final String FILE_MOVES_SAMPLES = "moveSamples.txt";
	public static final String FILE_SETTINGS = "settings.txt";
	public static final String FILE_HR_SAMPLES = "hrSamples.txt";
	public static final String FILE_DIAGNOSIS = "diagnosis.dat";
	public static final String FILE_MV_CACHE_TS = "mv_cache_ts.dat";
	public static final String FILE_MV_CACHE_SAMPLES = "mv_cache_samples.dat";
	public static final String FILE_QA = "qa.txt";
	//folder in sessionParentFolder
	public static final String DATA_DIRECTORY = "data";
	public static final String GRAPH_DIRECTORY = "graph";
	public static final String AUDIO_DIRECTORY = "audio";
	private static final String WORKING_FOLDER = "temp";
	public static final String NEW_LINE = System.getProperty("line.separator");
	
	/**
	 * Accepts the events, samples, settings, moves, heart and QA files by exact name; diagnosis
	 * and cache files are not accepted, so arrangeSessionFolder leaves them where they are.
	 */
	public static final FileFilter SU_FILE_FILTER = new FileFilter()
	{
		public boolean accept(File pathname)
		{
			return pathname.getName().equals(FILE_EVENTS) || 
			pathname.getName().equals(FILE_SAMPLES)||
			pathname.getName().equals(FILE_SETTINGS)||
			pathname.getName().equals(FILE_MOVES_SAMPLES)||
			pathname.getName().equals(FILE_HR_SAMPLES)||
			pathname.getName().equals(FILE_QA);
		}
	};
	/**
	 * Size in bytes of the whole parent folder, measured once in newSessionDir and not refreshed
	 * afterwards.
	 */
	private long mSize;
	private File sessionParentFolder;
	private File sessionDataFolder;

	public File[] getSoundFiles()
	{
		return getSoundDir().listFiles();
	}
	/**
	 * mkdirs runs on every call, so merely asking for a graph file path creates the folder; null
	 * only when it still does not exist afterwards.
	 */
	public File getGraphDir()
	{
		File $graph= new File(sessionParentFolder, GRAPH_DIRECTORY);
		$graph.mkdirs();
		if (!$graph.exists())
			$graph = null;
		return $graph;
	}

	/**
	 * Checks without creating, unlike getGraphDir.
	 */
	public boolean existGraphDir()
	{
		File $graph= new File(sessionParentFolder, GRAPH_DIRECTORY);
		return $graph.exists();
	}

	public File getGraphMVFileTS()
	{
		File $graph = getGraphDir();
		return $graph!=null && $graph.exists()? new File($graph,FILE_MV_CACHE_TS):null;
	}
	public File getGraphMVFileSamples()
	{
		File $graph = getGraphDir();
		return $graph!=null && $graph.exists()? new File($graph,FILE_MV_CACHE_SAMPLES):null;
	}

	public File getGraphVOFileTS()
	{
		File $graph = getGraphDir();
		return $graph!=null && $graph.exists()? new File($graph,FILE_VO_CACHE_TS):null;
	}
	public File getGraphVOFileSamples()
	{
		File $graph = getGraphDir();
		return $graph!=null && $graph.exists()? new File($graph,FILE_VO_CACHE_SAMPLES):null;
	}

	/**
	 * Both the samples and the timestamp cache files must exist; one without the other counts as
	 * absent.
	 */
	public boolean existsGraphMVFiles()
	{
		File $binsSamplesFile = getGraphMVFileSamples();
		File $binsTSFile = getGraphMVFileTS();
		return $binsTSFile!=null && $binsTSFile.exists() &&  $binsSamplesFile!=null && $binsSamplesFile.exists();
	}

	public boolean existsGraphVOFiles()
	{
		File $binsSamplesFile = getGraphVOFileSamples();
		File $binsTSFile = getGraphVOFileTS();
		return $binsTSFile!=null && $binsTSFile.exists() &&  $binsSamplesFile!=null && $binsSamplesFile.exists();
	}

	private SessionDir()
	{

	}
	/**
	 * A folder that already holds a data subfolder is used as is; otherwise, unless the folder is
	 * itself named data in any case, its files are rearranged. A data-named folder without its own
	 * data subfolder, a rearrangement that finds nothing, or an IOException gives null, while an
	 * IllegalArgumentException from an ambiguous folder reaches the caller.
	 */
	public static SessionDir newSessionDir(File folder)
	{
		SessionDir res = new SessionDir();
		if (folder==null)
		{
			res = null;
		}
		else
		{
			res.sessionParentFolder = folder;

			try
			{
				File dataDir = new File(folder, DATA_DIRECTORY);
				if (dataDir.isDirectory() && dataDir.exists())
				{
					res.sessionDataFolder = dataDir;
				}
				else if (!folder.getName().equalsIgnoreCase(DATA_DIRECTORY))
				{
					res.sessionDataFolder = arrangeSessionFolder(folder);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			if (res.sessionDataFolder==null)
			{
				res = null;
			}
			else
			{
				res.mSize = org.apache.commons.io.FileUtils.sizeOf(folder);
			}
		}
		return res;
	}

	/**
	 * With one data folder found, moves it to folder/data; with none, finds the single events file
	 * and moves each filter-accepted file beside it into a new folder/data; with neither returns
	 * null, and with more than one of either throws IllegalArgumentException.
	 */
	private static File arrangeSessionFolder(File folder) throws IOException
	{
		ArrayList<File> dataDirs = FileUtils.searchFiles(folder, DATA_DIRECTORY);
		File dataDir = null;
		if (dataDirs.size()>1)
			throw new IllegalArgumentException("ambigous session folder more then one data folder");
		if (dataDirs.size()==0)
		{
			ArrayList<File> eventsFiles = FileUtils.searchFiles(folder, FILE_EVENTS);
			if (eventsFiles.size()>1)
				throw new IllegalArgumentException("ambigous session folder more then 1 events files");
			if (eventsFiles.size()==0)
			{
				dataDir = null;
			}
			else
			{
				File eventsFile = eventsFiles.get(0);
				File dir = eventsFile.getParentFile();
				dataDir = new File(folder,DATA_DIRECTORY);
				dataDir.mkdirs();
				// Only the events file's own directory is scanned, so session files in other
				// directories stay put.
				for (File file: dir.listFiles())
				{
					if (SU_FILE_FILTER.accept(file))
					{
						org.apache.commons.io.FileUtils.moveFile(file, new File(dataDir, file.getName()));
					}
				}	
			}
		}
		else
		{
			dataDir = new File(folder,DATA_DIRECTORY);
			org.apache.commons.io.FileUtils.moveDirectory(dataDirs.get(0), dataDir);
		}
		return dataDir;
	}

	public File getParentFolder()
	{
		return sessionParentFolder;
	}
	public File getDataFolder()
	{
		return sessionDataFolder;
	}
	/**
	 * Returned whether or not the file exists, as are the settings and QA files.
	 */
	public File getEventsFile()
	{
		return new File(sessionDataFolder,FILE_EVENTS);
	}
	public File getThresholdFile()
	{
		File file =  new File(sessionDataFolder,FILE_SAMPLES);
		// A file of zero or one byte counts as missing, e.g. one holding only a newline;
		// getMVFile, getHRFile and getDiagnosisFile apply the same test.
		if (!file.exists() || file.length()<=1)
			file = null;
		return file;
	}
	public File getSettingsFile()
	{
		return new File(sessionDataFolder,FILE_SETTINGS);
	}
	public File getQAFile()
	{
		File file = new File(sessionDataFolder,FILE_QA);
		return file;
	}
	public File getSoundFile(String fileName)
	{
		File $audio_dir = getSoundDir();
		return $audio_dir != null && $audio_dir.exists() ? new File($audio_dir, fileName) : null;
	}
	/**
	 * Hands the parent folder, not the data folder, to FileUtils.clearFolder.
	 */
	public void removeSessionDir()
	{
		FileUtils.clearFolder(getParentFolder());

	}
	public File getSoundDir()
	{
		File $audio_dir = new File(sessionParentFolder,AUDIO_DIRECTORY);
		if (!$audio_dir.exists())
			$audio_dir = null;
		return $audio_dir;
	}
	public long getSizeOnDisk()
	{
		return mSize;
	}
	public File getMVFile()
	{
		File file =  new File(sessionDataFolder,FILE_MOVES_SAMPLES);
		if (!file.exists() || file.length()<=1)
			file = null;
		return file;
	}
	public File getHRFile()
	{
		File file =  new File(sessionDataFolder,FILE_HR_SAMPLES);
		if (!file.exists() || file.length()<=1)
			file = null;
		return file;
	}

	/**
	 * The parent folder's name serves as the session id.
	 */
	public String getSessionId()
	{
		return sessionParentFolder.getName();
	}
	
	public File getDiagnosisFile()
	{
		File file = new File(sessionDataFolder,FILE_DIAGNOSIS);
		if (!file.exists() || file.length()<=1)
			file = null;
		return file;
	}
	public void deleteSound() {
		FileUtils.clearFolder(getSoundDir());
		
	}
	/**
	 * Zips only the data folder, with a filter that accepts every file; the graph and audio
	 * folders sit beside it under the parent and are left out.
	 */
	public byte[] zipSessionDir() throws IOException 
	{
		return FileUtils.makeZip(sessionDataFolder, new FileFilter()
		{
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		});
	}

}
