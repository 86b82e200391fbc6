/*
 * Loads one session's event file and keeps its events sorted in memory, with every timestamp
 * shifted by the file's time zone. From them it derives threshold phases and their time-weighted
 * average, the first listening start and the last stop, a nudge count, algorithm events,
 * start-stop intervals with their total active time, and position time shares on request. Adding
 * or removing events rewrites the file through rewriteEvents, whose init call re-parses it and
 * rebuilds every derived field; the registered delegates are then notified.
 */
package com.lanneren.sessiondata.handlers;

import com.lanneren.algorithm.TimeInterval;
import com.lanneren.broadcast.Delegate;
import com.lanneren.sessiondata.CollectionsUtils;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.SessionEventsParser;
import com.lanneren.sessiondata.Threshold;
import com.lanneren.sessiondata.Threshold.EThresholdType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class EventsHandler {
	
	
	/**
	 * The eventList of events that relates to this Event eventList
	 */
	private  ArrayList<SUEvent> eventList;
	private ArrayList<SUEvent> thresholdEvents;
	/**
	 * Events whose isAlgorithm is true, in list order, rebuilt as a new list on each init.
	 */
	private ArrayList<SUEvent> algEvents;
	
	/**
	 * The session phases, each with a threshold level and type
	 */
	private ArrayList<Threshold> thresholds;
	
	/**
	 * The time zone from which the sensors samples and this eventList came from
	 */
	private int timeZone;

	private double thresholdAverage;

	private long startTime;

	private long endTime;

	private int nudgeCount;
	
	
	/**
	 * The file that init reads and that changes are written to. Calling rewriteEvents with another
	 * file switches this to that file.
	 */
	private File eventsFile;
	
	private long activeTime;
	
	
	private final ArrayList<TimeInterval>startStops=new ArrayList<TimeInterval>();

	private final ArrayList<Delegate<SUEvent>>delegatesAddition=new ArrayList<Delegate<SUEvent>>();
	private final ArrayList<Delegate<SUEvent>>delegatesRemoval=new ArrayList<Delegate<SUEvent>>();
	
	public EventsHandler(File eventFile)
	{
		init(eventFile);
	}

	/**
	 * Runs at construction and again at the end of every rewriteEvents, so each derived field is
	 * recomputed from the file and not updated in place.
	 */
	private void init(File _eventFile) {
		this.eventsFile=_eventFile;
		SessionEventsParser eventsParse=new SessionEventsParser();
		eventList=eventsParse.parseEvents(_eventFile);
		
		timeZone=eventsParse.getTimeZone();
		// In-memory times are the file time plus timeZone, and rewriteEvents subtracts it again
		// before writing.
		fixTimeZone(timeZone);
		if(!CollectionsUtils.isSorted(eventList))
		{
			// rewriteEvents calls init on the sorted file, which finds it sorted, so the recursion
			// stops. This run then continues with the re-parsed list.
			Collections.sort(eventList);
			try {
				rewriteEvents(_eventFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		thresholds=new ArrayList<Threshold>();
		algEvents=new ArrayList<SUEvent>();	
		thresholdEvents=new ArrayList<SUEvent>();
		createThresholdSections();
		int size,i;
		size=eventList.size();
		for(i=0;i<size;i++)
		{
			SUEvent suEvent=eventList.get(i);
			if(suEvent.getEvent().equals("Start Listening"))
			{
				// With no Start Listening event, startTime keeps its previous value, which is 0 on
				// a new handler.
				setStartTime(suEvent.getTimestamp());
				break;
			}
		}
		for(i=size-1;i>=0;i--)
		{
			SUEvent suEvent=eventList.get(i);
			if(suEvent.getEvent().equals("Stop Listening"))
			{
				setEndTime(suEvent.getTimestamp());
				break;
			}
		}
		size=eventList.size();
		nudgeCount=0;
		for(i=size-1;i>=0;i--)
		{
			SUEvent suEvent=eventList.get(i);
			if(suEvent.getEvent().equals("Nudge stopped"))
			{
				nudgeCount++;
			}		
		}
		for(SUEvent e:eventList)
		{
			if(e.isAlgorithm())
				algEvents.add(e);
		}	
		for(SUEvent e:eventList)
		{
			if(e.getEvent().equals("Threshold Changed"))
			{
				thresholdEvents.add(e);
			}
		}
		{
			// Each stop is paired with the latest start before it. For example, start 10, start
			// 20, stop 50 gives the interval 20..50 and adds 30. A start that is never stopped
			// adds nothing, and so does a stop with no start since the last stop.
			activeTime=0;
			startStops.clear();
			TimeInterval buildingTimeInterval=new TimeInterval();
			for(SUEvent suEvent:eventList)
			{
				if(suEvent.isStartEvent())
				{
					buildingTimeInterval.start=suEvent.getTimestamp();
					
				}
				else if(suEvent.isStopEvent()&&buildingTimeInterval.start!=0)
				{
					buildingTimeInterval.end=suEvent.getTimestamp();
					activeTime+=(buildingTimeInterval.end-buildingTimeInterval.start);
					startStops.add(buildingTimeInterval);
					buildingTimeInterval=new TimeInterval();
				}
			}
		}
	}
	/**
	 * Shifts the timestamps of all events by the given offset.
	 */
	private void fixTimeZone(int _by) 
	{
		for(SUEvent e:eventList)
		{
			e.setTimestamp(e.getTimestamp()+_by);
		}
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public SUEvent getFirstEvent()
	{
		return eventList.get(0);
	}
	public SUEvent getLastEvent()
	{
		return eventList.get(eventList.size()-1);
	}
	/**
	 * Maps each event's name to a phase type and skips names not listed; Threshold Changed keeps
	 * the last phase's type, or NORMAL if there is none. A new Threshold is added only when the
	 * type or level differs from the last one. Each closed phase adds level times duration, and
	 * the still open last phase adds nothing. Phases at 100 (level 2), 160 (level 4) and 200
	 * (level 3) give (2*60 + 4*40) / 100 = 2.8.
	 */
	void createThresholdSections() {
		double  thresholdSum=0.0;
		double thresLevel=0.0;
		long thresholdTimeSum=0;
		long prevThresholdStart=0;
		Threshold threshold;
		for(SUEvent event:eventList)
		{
			thresLevel=event.getThreshold();
			String eventString= event.getEvent();
			EThresholdType type;
			if(eventString.equals("User Play Sound")||eventString.equals("User Vibrate")||
					eventString.equals("User Vibrate & Play Sound"))
				type=EThresholdType.DURING_NUDGE;
			else if(eventString.equals("Nudge stopped")||eventString.equals("Max Monitoring Time Reached")||
					eventString.equals("Max Retries Reached"))
				type=EThresholdType.INACTIVE;
			else if(eventString.equals("Stop Listening"))
				type=EThresholdType.INACTIVE_NOT_LISTENING;
			else if(eventString.equals("SU App Started")||eventString.equals("SU App Exited")||
					eventString.equals("Continue")||eventString.equals("Start Listening")||
					eventString.equals("SU App Started"))
				type=EThresholdType.NORMAL;
			else if(eventString.equals("Threshold Changed")){
				if(!thresholds.isEmpty())
					type=thresholds.get(thresholds.size()-1).getType();
				else
					type=EThresholdType.NORMAL;
			}
			else
				continue;
			// Read before the add, so it still names the previous phase, whose span is closed
			// below.
			threshold=thresholds.isEmpty()? null: thresholds.get(thresholds.size()-1);
			if(threshold==null||threshold.getType()!=type||threshold.getThreshold()!=thresLevel)
			{
					Threshold th=new Threshold(event.getTimestamp(),thresLevel,type);
					thresholds.add(th);
					if(prevThresholdStart!=0)
					{
						thresholdSum+=threshold.getThreshold()*(event.getTimestamp()-prevThresholdStart);
						thresholdTimeSum+=event.getTimestamp()-prevThresholdStart;
					}
					prevThresholdStart=event.getTimestamp();	
			}
		}
		// One phase uses its level directly. With no phases, 0.0 / 0 makes the average NaN.
		if(this.thresholds.size()==1)
			thresholdAverage=this.thresholds.get(0).getThreshold();
		else 
			thresholdAverage=thresholdSum/thresholdTimeSum;
	}
	public double getThresholdLevel()
	{
		return this.thresholdAverage;
	}

	public int size() {
		return this.eventList.size();
	}
	public SUEvent get(int index)
	{
		return this.eventList.get(index);
	}
	/**
	 * Returns the live list. Changing it directly skips the file rewrite and the delegates.
	 */
	public ArrayList<SUEvent> getEvents()
	{
		return eventList;
	}
	/**
	 * Time is accumulated per position from the first position event onward. Stop Listening closes
	 * a span for the current position, and the pause after it counts to none. numOfChanges is the
	 * number of position events minus one, so it is -1 when there are none.
	 */
	public PositionsChangeInfo getPositionsChangeInfo()
	{
		PositionsChangeInfo result=new PositionsChangeInfo();
		boolean isStartEvent,isPosEvent,isStopEvent;
		int i=0;
		// Skips to the first position event, so earlier events count toward no position.
		while(i<eventList.size())
		{
			if(!eventList.get(i).isPositionEvent())
				i++;
			else
				break;
		}
		SUEvent lastPosition=i>=eventList.size()? null:eventList.get(i);
		long lastTimestamp=lastPosition==null? 0:lastPosition.getTimestamp() ;
		SUEvent event;
		boolean listening=true;
		while(i<eventList.size())
		{
			event=eventList.get(i);
			isStopEvent=event.getEvent().equals("Stop Listening");
			isStartEvent=event.getEvent().equals("Start Listening");
			isPosEvent=event.isPositionEvent();
			// The span since lastTimestamp goes to the position held through it. A Start Listening
			// event closes no span.
			if((isPosEvent||isStopEvent)&&listening)
			{
				if(lastPosition.getEvent().equals("UserTurnToBack"))
				{
					result.back+=(event.getTimestamp()-lastTimestamp);
				}
				if(lastPosition.getEvent().equals("UserTurnToFront"))
				{
					result.front+=(event.getTimestamp()-lastTimestamp);
				}
				if(lastPosition.getEvent().equals("UserTurnToLeft"))
				{
					result.left+=(event.getTimestamp()-lastTimestamp);
				}
				if(lastPosition.getEvent().equals("UserTurnToRight"))
				{
					result.right+=(event.getTimestamp()-lastTimestamp);
				}
			}
			if(isPosEvent||isStartEvent||isStopEvent)
			{
				// Start and Stop Listening move only the timestamp and keep the previous position.
				// Nothing is counted from a stop until the next start or position event, so neither
				// the span before the stop nor the pause is counted again.
				if(isPosEvent)
					lastPosition=event;
				lastTimestamp=event.getTimestamp();
				listening=!isStopEvent;
			}
			i++;
		}
		
		// Each position total is divided by the sum of all four, and that sum is kept in
		// sumOfMVTime.
		sumAndAVG(result);
		i=0;
		int count=0;
		while(i<eventList.size())
		{
			if(eventList.get(i).isPositionEvent())
				count++;
			i++;
		}
		result.numOfChanges=count-1;	
		return result;
		
	}
	private void sumAndAVG(PositionsChangeInfo result) {
		double sum=result.back+result.front+result.left+result.right;
		result.back/=sum;
		result.front/=sum;
		result.left/=sum;
		result.right/=sum;
		result.sumOfMVTime=sum;
	}
	/**
	 * Returns the live list, but init assigns a new one, so a reference kept across a rewrite no
	 * longer changes.
	 */
	public ArrayList<Threshold> getThresholds() {
		return this.thresholds;
	}
	/**
	 * Binary search looks up the time by timestamp alone, using the new SUEvent only as a search
	 * key. A hit with the given name is returned; otherwise the scan runs forward to the first
	 * event with that name, or returns null. For times 10, 20 and 30, a search for 25 gives -3, so
	 * the index is 2 and the scan starts at 30. With several events at one time, the search may
	 * land on any of them.
	 */
	public SUEvent getEventAfter(long _startStateEventTime,String _eventName) {
		int ind=Collections.binarySearch(this.eventList, new SUEvent(_startStateEventTime), new Comparator<SUEvent>()
		{

			@Override
			public int compare(SUEvent lhs, SUEvent rhs) {
				return lhs.getTimestamp()>rhs.getTimestamp()?1:(lhs.getTimestamp()<rhs.getTimestamp()?-1:0);
			}
			
		});
		if(ind>=0)
		{
			if(this.eventList.get(ind).getEvent().equals(_eventName))
					return this.eventList.get(ind);	

		}
		else
		{
			// insertion point of the searched time
			ind=-ind-1;
		}
		for(int i=ind;i<this.eventList.size();i++)
		{
			if(this.eventList.get(i).getEvent().equals(_eventName))
				return this.eventList.get(i);
		}
		return null;
	}
	/**
	 * Works like getEventAfter but scans backward. For times 10, 20 and 30, a search for 25 gives
	 * -3, so the index is 1 and the scan starts at 20. A search for 5 gives -1, so the index is -1
	 * and the result is null.
	 */
	public SUEvent getEventBefore(long _startStateEventTime,String _eventName) {
		int ind=Collections.binarySearch(this.eventList, new SUEvent(_startStateEventTime), new Comparator<SUEvent>()
		{

			@Override
			public int compare(SUEvent lhs, SUEvent rhs) {
				return lhs.getTimestamp()>rhs.getTimestamp()?1:(lhs.getTimestamp()<rhs.getTimestamp()?-1:0);
			}
			
		});
		if(ind>=0)
		{
			if(this.eventList.get(ind).getEvent().equals(_eventName))
					return this.eventList.get(ind);	

		}
		else
		{
			// last index before the insertion point of the searched time
			ind=-ind-2;
		}
		for(int i=ind;i>=0;i--)
		{
			if(this.eventList.get(i).getEvent().equals(_eventName))
				return this.eventList.get(i);
		}
		return null;
	}
	public int getNudgeEventsCount() {
		return this.nudgeCount;
	}
	public Collection<? extends SUEvent> getAlgorithmEvents() {
		return this.algEvents;
	}
	public ArrayList<SUEvent> getPositionEvents() {
		ArrayList<SUEvent> res=new  ArrayList<SUEvent>();
		for(SUEvent e:this.eventList)
		{
			if(e.isPositionEvent())
				res.add(e);
		}
		return res;
	}
	/**
	 * ArrayList.add always returns true, so every call sorts and rewrites. A failed rewrite is
	 * only printed, and the addition delegates run either way.
	 */
	public void add(SUEvent newEvent) {
		if(eventList.add(newEvent))
		{
			Collections.sort(eventList);
			try {
				rewriteEvents(eventsFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for(Delegate<SUEvent> d:delegatesAddition)
			d.invoke(newEvent);
	}
	public void addOnAdditionInvoke(Delegate<SUEvent> m) {
		this.delegatesAddition.add(m);
	}
	public void addOnRemovalInvoke(Delegate<SUEvent> m)
	{
		this.delegatesRemoval.add(m);
	}
	public void removeOnAdditionInvoke(Delegate<SUEvent> del) {
		this.delegatesAddition.remove(del);
	}
	public void removeOnRemovalInvoke(Delegate<SUEvent> del) {
		this.delegatesRemoval.remove(del);
	}
	/**
	 * Does two rewrites. The removal delegates get the old event before the addition delegates get
	 * the new one.
	 */
	public void update(SUEvent lastChangedPosition,SUEvent newPos) {
		this.remove(lastChangedPosition);
		this.add(newPos);
	}
	/**
	 * Removing keeps the list sorted, so no sort is needed before the rewrite.
	 */
	public void remove(SUEvent oldPos) {
		if(eventList.remove(oldPos))
		{
			try {
				rewriteEvents(eventsFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for(Delegate<SUEvent> d:delegatesRemoval)
			d.invoke(oldPos);
	}
	/**
	 * The events are written to a new file beside it, which replaces the file only once it is
	 * complete, so a failed write leaves the old file in place. Timestamps are unshifted for
	 * writing and shifted back in finally, so memory stays shifted even if writing fails.
	 */
	public void rewriteEvents(File _eventFile) throws IOException {
		File newFile=new File(_eventFile.getPath()+".new");
		// EventWriter opens in append mode, so a leftover .new file must be deleted first or its
		// lines would be kept.
		newFile.delete();
		EventWriter wr=null;
		fixTimeZone(-timeZone);
		try
		{
			wr=new EventWriter(newFile,true);
			for(SUEvent e:this.eventList)
			{
				wr.writeEvent(e);
			}
		}
		finally
		{
			if(wr!=null)
				wr.close();
			fixTimeZone(timeZone);
		}
		// The old file is deleted first because File.renameTo does not replace an existing file on
		// every platform.
		_eventFile.delete();
		if(!newFile.renameTo(_eventFile))
			throw new IOException("cannot replace "+_eventFile);
		// Re-reads the written file, which replaces eventList and every derived field. eventsFile
		// becomes _eventFile, so later changes go to that file.
		init(_eventFile);
	}
	/**
	 * Loads one event file and rewrites it to a second path, which leaves the handler bound to the
	 * copy.
	 */
	public static void main(String[]args) throws IOException
	{
		File eventsFile=new File("C:\\Users\\user\\AppData\\Roaming\\SUMaster\\Doctors\\doctor\\Users\\patient@mail.example\\Sessions\\426124072.62\\data\\event.txt");
		File wr=new File("C:\\Users\\user\\AppData\\Roaming\\SUMaster\\Doctors\\doctor\\Users\\patient@mail.example\\Sessions\\426124072.62\\data\\eventCopy.txt");
		EventsHandler eventsHandler=new EventsHandler(eventsFile);
		eventsHandler.rewriteEvents(wr);
	}
	public int getTimeZone() {
		return timeZone;
	}
	/**
	 * Drops every event whose isAppneaEvent is true and rewrites the file, without calling the
	 * removal delegates.
	 */
	public void restartApneas() {
		ArrayList<SUEvent> toRemove=new ArrayList<SUEvent>();
		for(SUEvent e:this.eventList)
		{
			if(e.isAppneaEvent())
				toRemove.add(e);
		}
		this.eventList.removeAll(toRemove);
		try {
			rewriteEvents(this.eventsFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
	}
	/**
	 * Sorts and rewrites only if the input was non-empty. Each addition delegate then gets every
	 * given event in input order.
	 */
	public void addAll(ArrayList<SUEvent> eventsToAdd) {
		if(eventList.addAll(eventsToAdd))
		{
			Collections.sort(eventList);
			try {
				rewriteEvents(eventsFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for(Delegate<SUEvent> d:delegatesAddition )
		for(SUEvent newEvent:eventsToAdd)
			d.invoke(newEvent);
		
	}
	public long getActiveTime() {
		return this.activeTime;
	}
	/**
	 * Returns the same final list, which init clears and refills, so its contents change after
	 * each rewrite.
	 */
	public ArrayList<TimeInterval> getSectionsIntervals() {
		return this.startStops;
	}
}
