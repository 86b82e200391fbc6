/*
 * Gives lazy, cached access to one session's parsed data, all read from a SessionDir. The events
 * handler is built first because the amplitude, position and heart handlers each take its time
 * zone while parsing. A parse that throws IOException prints the trace and leaves the handler
 * null, so the next getter call tries again. Sections come from the amplitude handler and are
 * cached once built, and recycle releases the three sample handlers so they are parsed afresh on
 * next access.
 */
package com.lanneren.sessiondata;

import com.lanneren.algorithm.SamplesSection;
import com.lanneren.sessiondata.handlers.AmpSamplesHandler;
import com.lanneren.sessiondata.handlers.EventsHandler;
import com.lanneren.sessiondata.handlers.HeartSamplesHandler;
import com.lanneren.sessiondata.handlers.PositionSamplesHandler;

import java.io.IOException;
import java.util.ArrayList;

public class SessionData
{
	private AmpSamplesHandler ampHandler;
	private EventsHandler eventsHandler;
	private PositionSamplesHandler positionsHandler;
	private HeartSamplesHandler heartsHandler;
	private ArrayList<SamplesSection> samplesSection;
	private final SessionDir sessionDir;

	public SessionDir getSessionDir()
	{
		return sessionDir;
	}

	public SessionData(SessionDir sessionDir)
	{
		this.sessionDir = sessionDir;
	}

	
	/**
	 * Returns null when parsing failed; getSessionSections checks for that before asking for
	 * sections.
	 */
	public AmpSamplesHandler getAmpSamplesHandler()
	{
		if (this.ampHandler == null)
		{
			// create threshold handler
			try
			{
				ampHandler = AmpSamplesHandler.parse(this.sessionDir, getEventsHandler().getTimeZone());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}	
		}
		return ampHandler;
	}

	public EventsHandler getEventsHandler()
	{
		if (eventsHandler == null)
		{
			this.eventsHandler = new EventsHandler(this.sessionDir.getEventsFile());
		}
		return eventsHandler;
	}

	public PositionSamplesHandler getPositionSamplesHandler()
	{
		if (positionsHandler == null)
		{
			try
			{
				this.positionsHandler = PositionSamplesHandler.parse(this.sessionDir, getEventsHandler().getTimeZone());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return positionsHandler;
	}
	public HeartSamplesHandler getHeartSamplesHandler()
	{
		if (heartsHandler == null)
		{
			try
			{
				this.heartsHandler = HeartSamplesHandler.parse(this.sessionDir, getEventsHandler().getTimeZone());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return heartsHandler;
	}
	public ArrayList<SamplesSection> getSessionSections()
	{
		if (samplesSection!=null)
			return samplesSection;
		// Without amplitude samples there are no sections, and nothing is cached so that the next
		// call tries the samples again.
		if (getAmpSamplesHandler() == null)
			return new ArrayList<SamplesSection>();
		//get the samples section, cached after the first call
		samplesSection = getAmpSamplesHandler().getSections(1000L);
		return samplesSection;
	}
	
	
	public long getSessionStartInMilli()
	{
		return getEventsHandler().getStartTime();
	}
	
	
	public long getSessionEndInMilli()
	{
		return getEventsHandler().getEndTime();
	}
	/**
	 * True only when the moves samples file exists with more than one byte, as
	 * SessionDir.getMVFile decides; hasHR applies the same rule to the heart file.
	 */
	public boolean hasMV()
	{
		return sessionDir.getMVFile() != null;
	}
	public boolean hasHR()
	{
		return sessionDir.getHRFile() != null;
	}

	/**
	 * Difference of the events handler's end and start times, in the same milliseconds they use.
	 */
	public long getSessionLengthInMilli()
	{
		return getSessionEndInMilli()-getSessionStartInMilli();
	}

	/**
	 * Warms the caches in this order; the heart handler is not loaded here and waits for its own
	 * getter.
	 */
	public void processData()
	{
		getAmpSamplesHandler();
		getSessionSections();
		getEventsHandler();
		getPositionSamplesHandler();
	}

	/**
	 * The events handler and cached sections survive, so getSessionSections keeps returning the
	 * old list even after the amplitude handler is dropped.
	 */
	public void recycle() throws IOException
	{
		if (ampHandler!=null)
		{
			ampHandler.recycle();
		}
		ampHandler = null;
		if (positionsHandler!=null)
		{
			positionsHandler.recycle();
		}
		positionsHandler = null;
		if (heartsHandler !=null)
		{
			heartsHandler.recycle();
		}
		heartsHandler =null;
	}


}
