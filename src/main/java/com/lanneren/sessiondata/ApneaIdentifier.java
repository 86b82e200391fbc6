/*
 * Finds snores and likely apneas in a session's amplitude samples, then summarizes them by
 * sleeping posture. findPossibleApneas runs init, identifySnorings and identifyPossibleAppneas in
 * that order. It then drops apneas that sit near nudge, posture or stop/start events, and adjusts
 * the probabilities of the rest with movement and heart-rate samples when those exist.
 * computePositionsInfo must be called afterwards on the same instance, because it reuses the
 * samples, event lists, snores and counts that init and identifySnorings stored. Results build up
 * in the shared apneaInfo and positionsInfo objects. calcManualRDI instead counts apneas that are
 * marked by pairs of events.
 */
package com.lanneren.sessiondata;

import com.lanneren.algorithm.AlgorithmConfigurations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApneaIdentifier {

    /**
     * Candidate apneas. identifyPossibleAppneas builds this list, the disqualifying steps shrink
     * it, and computePositionsInfo replaces it with the caller's list.
     */
    private ArrayList<SUApneaEvent> foundApneas;
    /**
     * Movement timestamps, paired by index with myMvSamples. Both stay null when the session has
     * no movement data.
     */
    private long[] myMVTS;
    /**
     * Heart-rate timestamps, paired by index with myHRSamples. Both stay null when the session has
     * no heart-rate data.
     */
    private long[] myHRTS;
    private double[] myMvSamples;
    private double[] myHRSamples;
    /**
     * Threshold changes over time. Each sample is compared against the last threshold whose
     * timestamp is at or before it. Index 0 is always read for every sample, so the list must not
     * be empty when there are samples.
     */
    private List<Threshold> thresholds;
    /**
     * All events, the posture-change subset and the stop/start subset, in the order the events
     * handler returns them. Every index walk below only moves forward, so it relies on that order
     * being by time.
     */
    private List<SUEvent> myEventlist, positionEvents, startStopEvents;
    private List<SUSample> mySamplelist;
    private List<SUSnoringEvent> foundSnorings;
    private int numOfMVTS, numOfHRTS;
    private int numOfThresholds, numOfPosEvents, numOfEvents;
    private int numOfSamples;
    /**
     * Starts as the session length in ms. calcPositionsTime then takes pauses out of it, or
     * replaces it with the active time when there are no posture events. Percentages and per-hour
     * rates use it as their denominator.
     */
    private long totalSamplesTime;
    private long samplesStartTime;
    private long samplesEndTime;
    /**
     * Milliseconds spent in each posture, indexed by PositionType ordinal. It is only created when
     * posture events exist, so every reader checks numOfPosEvents first.
     */
    private long[] positionsTime;

    /**
     * Time windows in ms, all set by loadSettings. They cover how long before an apnea a nudge or
     * posture event disqualifies it, the range of silence that can hold an apnea, and the longest
     * gap that still joins two snores into snoring time.
     */
    private long nudgeDiff, postureDiff, longestSilentPeriod,
            shortestSilentPeriod, maxSnoresInterval;
    /**
     * S holds the clamped silence level of the latest apnea candidate. A and B cap the two
     * peak-minus-silence terms, C1 and C2 weight them, S0 is the floor for S, and Z is the lowest
     * probability an apnea may keep.
     */
    private double S, A, B, C1, C2, S0, Z;
    /**
     * The loudest sample in a silence must be at most these fractions of the peaks of the snores
     * before and after it.
     */
    private double leftPeakRatio, rightPeakRatio;
    /**
     * The chest-movement step widens each snore window by Ch_C0 ms and weights the two movement
     * rises by Ch_C1 and Ch_C2.
     */
    private long Ch_C0;
    private double Ch_C1, Ch_C2;
    /**
     * Heart-rate counterparts of the chest-movement constants. He_C0 widens each window by 2000
     * ms.
     */
    private long He_C0;
    private double He_C1, He_C2;
    /**
     * Used by calcSEAndAI. actTime is the window length in ms, actTh is passed to
     * Utils.computeMVSamples, and actSmpTh is the fraction of active samples that marks a window
     * as an arousal.
     */
    private long actTime;
    private double actTh, actSmpTh;
    /**
     * Scratch list. Each disqualifying step fills it while iterating, then removes its members
     * from foundApneas and clears it, so foundApneas is never changed during its own loop.
     */
    private final List<SUApneaEvent> disqualifiedApneas = new ArrayList<>();
    private final SessionData mSessionData;
    /**
     * Returned by findPossibleApneas. averageLen and maxLen are filled in later, by
     * computePositionsInfo.
     */
    private final ApneaInfo apneaInfo = new ApneaInfo();
    /**
     * init adds the four posture entries. computePositionsInfo fills in the rest and returns this
     * object.
     */
    private final PositionsInfo positionsInfo = new PositionsInfo();
    /**
     * The offline algorithm's limits hold until the settings file gives its own.
     */
    private long shortestSnore = AlgorithmConfigurations.DEFAULTS.shortestSnore,
            longestSnore = AlgorithmConfigurations.DEFAULTS.longestSnore;

    /**
     * Number of consecutive snores that triggers a virtual nudge
     */
    private int virtualNudgeSnoresNum;

    /**
     * Longest silence (in milliseconds) between two snores that still counts toward a virtual nudge
     */
    long virtualNudgeLongestSilent;

    /**
     * Minimal time interval (in milliseconds) between two virtual nudges
     */
    long virtualNudgeInterval;

    /**
     * c'tor
     *
     * @param sessionData the samples and data to identify apneas and snorings
     */
    public ApneaIdentifier(SessionData sessionData) {
        // Settings are read in the constructor, so the snore-length limits are fixed before any
        // detection runs.
        mSessionData = sessionData;
        loadSettings();
    }


    /**
     * Only the two snore-length limits come from the settings file. Each number read is multiplied
     * by 1000 to match millisecond timestamps, so 0.5 becomes 500. An exception while reading
     * leaves the limits not yet read at their defaults; the other values are set whatever the file
     * holds.
     */
    private void loadSettings() {
        try {
            final File settingsFile = mSessionData.getSessionDir().getSettingsFile();
            final BufferedReader reader = new BufferedReader(new FileReader(settingsFile));
            while (true) {
                final String currLine = reader.readLine();
                if (currLine == null) {
                    break;
                }
                // A line containing both labels would set both limits. A parse failure jumps to
                // the catch block, and the lines after it are never read.
                if (currLine.contains("Shortest Snore")) {
                    shortestSnore = (long) (1000 * Float.parseFloat(Utils.getNumericChars(currLine)));
                }
                if (currLine.contains("Longest Snore")) {
                    longestSnore = (long) (1000 * Float.parseFloat(Utils.getNumericChars(currLine)));
                }
            }
            reader.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // With these values, disqualifyApneasWithEvents looks back max(2000, 1000) = 2000 ms
        // before each apnea.
        nudgeDiff = 2000;
        postureDiff = 1000;
        longestSilentPeriod = 90000;
        shortestSilentPeriod = 10000;
        maxSnoresInterval = 5000;
        A = 1;
        B = 1;
        C1 = 0.4;
        C2 = 0.4;
        S0 = 0;
        Z = 0.2;
        leftPeakRatio = 0.9;
        rightPeakRatio = 0.9;
        Ch_C0 = 0;
        Ch_C1 = 0.2;
        Ch_C2 = 0.3;
        actTime = 1000;
        actTh = 5;
        actSmpTh = 0.2;
        He_C0 = 2000;
        He_C1 = 0.05;
        He_C2 = 0.1;

        // With these values, four snores, each starting less than 6 s after the previous one
        // ended, make one virtual nudge. The next nudge needs a snore that starts at least 30 s
        // after the last nudge's end.
        virtualNudgeSnoresNum = 4;
        virtualNudgeLongestSilent = 6000;
        virtualNudgeInterval = 30000;
    }


    /**
     * Each step depends on the one before it: identifySnorings needs init's lists, the apnea
     * search needs foundSnorings, and each later step prunes foundApneas. An exception is printed
     * together with the data folder path. Whatever foundApneas holds at that point is still
     * returned, which is null on the first run if the failure comes before
     * identifyPossibleAppneas.
     */
    public ApneaInfo findPossibleApneas() {
        try {
            init();
            identifySnorings();
            identifyPossibleAppneas();

            disqualifyApneasWithEvents();
            // Movement is integrated only when both its timestamps and its values are non-empty.
            // Heart rate is handled the same way below.
            if (myMVTS != null && myMVTS.length > 0 && myMvSamples != null && myMvSamples.length > 0) {
                integrateChestMoves();
            }
            if (myHRSamples != null && myHRTS != null && myHRSamples.length > 0 && myHRTS.length > 0) {
                integrateHeartRates();
            }
        } catch (final Exception e) {
            System.out.println(mSessionData.getSessionDir().getDataFolder().getPath());
            e.printStackTrace();
        }

        // The list is handed over by reference, so later changes through apneaInfo.foundApneas
        // affect the same list.
        apneaInfo.foundApneas = foundApneas;
        return apneaInfo;
    }

    /**
     * Sample values and timestamps are paired by index, so the values array must be at least as
     * long as the timestamps array. The four PositionInfo entries are added with or without
     * events.
     */
    private void init() {
        final double[] samples = mSessionData.getAmpSamplesHandler().getSamples();
        final long[] timestamps = mSessionData.getAmpSamplesHandler().getTimestamps();
        mySamplelist = new ArrayList<>();

        for (int i = 0; i < timestamps.length; i++) {
            mySamplelist.add(new SUSample(timestamps[i], samples[i]));
        }
        // The thresholds list must not be null, because its size is read at the end of init.
        thresholds = mSessionData.getEventsHandler().getThresholds();
        myEventlist = mSessionData.getEventsHandler().getEvents();
        // The session bounds, not the sample timestamps, limit posture time in calcPositionsTime.
        samplesStartTime = mSessionData.getSessionStartInMilli();
        samplesEndTime = mSessionData.getSessionEndInMilli();
        if (mSessionData.hasMV()) {
            myMvSamples = mSessionData.getPositionSamplesHandler().getSamples();
            myMVTS = mSessionData.getPositionSamplesHandler().getTimestamps();
            numOfMVTS = myMVTS.length;
        }
        if (mSessionData.hasHR()) {
            myHRSamples = mSessionData.getHeartSamplesHandler().getSamples();
            myHRTS = mSessionData.getHeartSamplesHandler().getTimestamps();
            numOfHRTS = myHRTS.length;
        }
        positionEvents = new ArrayList<>();
        startStopEvents = new ArrayList<>();

        if (myEventlist != null && myEventlist.size() > 0) {
            for (final SUEvent event : myEventlist) {
                if (event.isPositionEvent()) {
                    positionEvents.add(event);
                }
                if (event.isStopStartEvent()) {
                    startStopEvents.add(event);
                }
            }
            // If the first posture event comes after the first sample, its timestamp is moved back
            // to the first sample's time. That way every sample falls under some posture.
            if (positionEvents.size() > 0 && mySamplelist.size() > 0 &&
                    positionEvents.get(0).getTimestamp() > mySamplelist.get(0).getTimestamp()) {
                positionEvents.get(0).setTimestamp(mySamplelist.get(0).getTimestamp());
            }
            numOfPosEvents = positionEvents.size();
            numOfEvents = myEventlist.size();
        } else {
            // An empty list replaces null, so later loops over myEventlist need no null checks.
            myEventlist = new ArrayList<>();
            numOfPosEvents = 0;
            numOfEvents = 0;
        }
        positionsInfo.addPosition(new PositionInfo(PositionType.Back));
        positionsInfo.addPosition(new PositionInfo(PositionType.Front));
        positionsInfo.addPosition(new PositionInfo(PositionType.Left));
        positionsInfo.addPosition(new PositionInfo(PositionType.Right));
        // The cached counts are what the loops use. The lists are not re-read afterwards.
        numOfSamples = mySamplelist.size();
        numOfThresholds = thresholds.size();

        // When there are no samples the total stays 0, and the percentages that divide by it come
        // out as -1 from validatePercents.
        if (numOfSamples > 0) {
            totalSamplesTime = mSessionData.getSessionLengthInMilli();
        } else {
            totalSamplesTime = 0;
        }
    }

    /**
     * Splits sample time into three amplitude bands: below the first cut, between the two cuts,
     * and at or above the second cut. Each sample's band is credited with the gap to the next
     * sample, less any pause inside that gap, so the last sample adds no time. Example: samples at
     * 0, 100 and 250 ms with values 0.5, 2 and 4 give 100 ms to band 0, 150 ms to band 1 and
     * nothing to band 2.
     */
    private void calculateAUC() {

        double[] totalAucPercent = new double[3];
        double totalSamplesValues = 0;
        Arrays.fill(totalAucPercent, 0);

        //adding AUC info for each position
        if (numOfSamples > 1) {

            long[] totalAucTimes = new long[3];
            Arrays.fill(totalAucTimes, 0);

            for (PositionType positionType : PositionType.values()) {
                positionsInfo.getPosition(positionType).aucPercent = new double[3];
                Arrays.fill(positionsInfo.getPosition(positionType).aucPercent, 0);
            }

            int currPositionIndex = 0;
            PositionType currPositionType = null;
            // Time in ms per [posture ordinal][band].
            long[][] aucByPos = new long[4][3];
            for (long[] aucArr : aucByPos) {
                Arrays.fill(aucArr, 0);
            }
            int currEventIndex = 0;
            SUSample currSample, nextSample;
            long timeDiff;
            SUEvent currEvt;

            for (int i = 0, sz = numOfSamples - 1; i < sz; i++) {

                currSample = mySamplelist.get(i);
                nextSample = mySamplelist.get(i + 1);
                totalSamplesValues += currSample.getSample();
                if (numOfPosEvents > 0) {
                    // Moves to the last posture event at or before the current sample. Samples are
                    // walked in time order, so this index only moves forward.
                    while ((currPositionIndex + 1 < numOfPosEvents) &&
                            (positionEvents.get(currPositionIndex + 1).getTimestamp() <= currSample.getTimestamp())) {
                        currPositionIndex++;
                    }
                    currPositionType = ConvertToPosType(positionEvents.get(currPositionIndex).getEvent());
                }

                timeDiff = nextSample.getTimestamp() - currSample.getTimestamp();
                // Moves to the first event after the current sample, or to the last event. If that
                // event comes before the next sample, the gap may hold a pause, so the pause time
                // between the two samples is subtracted.
                while((currEventIndex < numOfEvents - 1) &&
                        (myEventlist.get(currEventIndex).getTimestamp() <= currSample.getTimestamp()))
                {
                    currEventIndex++;
                }
                currEvt = numOfEvents > 0 ? myEventlist.get(currEventIndex) : null;
                if(currEvt != null && currEvt.getTimestamp() < nextSample.getTimestamp())
                {
                    timeDiff -= calcStopTimePeriod(currSample.getTimestamp(),
                                                   nextSample.getTimestamp());
                }

                if (currSample.getSample() < 0.8333333333333334) {
                    totalAucTimes[0] += timeDiff;
                    if (currPositionType != null) {
                        aucByPos[currPositionType.ordinal()][0] += timeDiff;
                    }
                } else if ((currSample.getSample() >= 0.8333333333333334) &&
                        (currSample.getSample() < 3.3333333333333335)) {
                    totalAucTimes[1] += timeDiff;
                    if (currPositionType != null) {
                        aucByPos[currPositionType.ordinal()][1] += timeDiff;
                    }
                } else {
                    totalAucTimes[2] += timeDiff;
                    if (currPositionType != null) {
                        aucByPos[currPositionType.ordinal()][2] += timeDiff;
                    }
                }
            }

            // Each posture's band shares use that posture's time as the denominator. Postures with
            // no time keep 0.
            if (numOfPosEvents > 0) {
                for (PositionType positionType : PositionType.values()) {
                    if (positionsTime[positionType.ordinal()] > 0) {
                        positionsInfo.getPosition(positionType).aucPercent[0] = validatePercents(
                                ((double) aucByPos[positionType.ordinal()][0] / positionsTime[positionType.ordinal()]) * 100);
                        positionsInfo.getPosition(positionType).aucPercent[1] = validatePercents(
                                ((double) aucByPos[positionType.ordinal()][1] / positionsTime[positionType.ordinal()]) * 100);
                        positionsInfo.getPosition(positionType).aucPercent[2] = validatePercents(
                                ((double) aucByPos[positionType.ordinal()][2] / positionsTime[positionType.ordinal()]) * 100);
                    }
                }
            }

            // When totalSamplesTime is 0, these divisions give NaN or infinity, and
            // validatePercents turns either one into -1.
            totalAucPercent[0] = validatePercents(((double) totalAucTimes[0] / totalSamplesTime) * 100);
            totalAucPercent[1] = validatePercents(((double) totalAucTimes[1] / totalSamplesTime) * 100);
            totalAucPercent[2] = validatePercents(((double) totalAucTimes[2] / totalSamplesTime) * 100);
        }

        positionsInfo.totalAucPercent = totalAucPercent;
    }

    /**
     * The score grows with virtual nudges per slept hour: 50·log10 of the rate, capped at 100, and
     * 0 at or below one nudge per hour. Example: 20 nudges over 2 hours is 10 per hour and gives
     * 50; 200 nudges over 2 hours gives 100.
     */
    private void calcSnoreScore() {
        double averageVirtaulNudge = positionsInfo.virtualNudgeCount/ positionsInfo.totalSleptTime;
        if (averageVirtaulNudge > 1)
            positionsInfo.totalSnoreScore = Math.min(100, 50 * Math.log10(averageVirtaulNudge));
        else
            positionsInfo.totalSnoreScore = 0;
    }

    /**
     * Builds snoring time from consecutive pairs of snores. When the gap from one snore's end to
     * the next snore's start is at most maxSnoresInterval, the span from the first start to the
     * next start is added, under the first snore's posture. Example: snores at 0–800 and 3000–3900
     * are 2200 ms apart, so 3000 ms is added. The last snore's own length is never counted.
     */
    private void calcSnoreNumAndTime() {
        long[] posSnoresTimes = new long[4];
        int[] snoresNum = new int[4];
        Arrays.fill(posSnoresTimes, 0);
        Arrays.fill(snoresNum, 0);

        long sumOfPosTimes = 0;
        long currSnoresDiff;
        SUSnoringEvent currSnoring, nextSnoring;
        for (int i = 0, snoringsSize = foundSnorings.size(); i < snoringsSize - 1; i++) {
            currSnoring = foundSnorings.get(i);
            nextSnoring = foundSnorings.get(i + 1);

            // Per-posture counts need posture events, because without them identifySnorings stores
            // a null posture in each snore.
            if (numOfPosEvents > 0) {
                snoresNum[currSnoring.getCurrPosition().ordinal()]++;
            }
            currSnoresDiff = nextSnoring.getStartTime() - currSnoring.getEndTime();
            if (currSnoresDiff <= maxSnoresInterval) {
                if (numOfPosEvents > 0) {
                    posSnoresTimes[currSnoring.getCurrPosition().ordinal()] += nextSnoring.getStartTime() -
                            currSnoring.getStartTime();
                } else {
                    sumOfPosTimes += nextSnoring.getStartTime() - currSnoring.getStartTime();
                }
            }
        }
        if (numOfPosEvents > 0) {
            for (long posSnoreTime : posSnoresTimes) {
                sumOfPosTimes += posSnoreTime;
            }
        }
        // totalSnoreTime is a whole-number percentage, because the division uses longs. When no
        // pair is close enough, it and the per-posture percentages keep their earlier values.
        if (sumOfPosTimes > 0) {

            positionsInfo.totalSnoreTime = (100 * sumOfPosTimes) / totalSamplesTime;
            if (numOfPosEvents > 0) {
                for (PositionType positionType : PositionType.values()) {
                    if (positionsTime[positionType.ordinal()] > 0) {
                        positionsInfo.getPosition(positionType).snoreTimePercent =
                                validatePercents(Math.min(100, ((double) posSnoresTimes[positionType.ordinal()]/ positionsTime[positionType.ordinal()]) * 100));
                    } else {
                        positionsInfo.getPosition(positionType).snoreTimePercent = 0;
                    }
                }
            }
        }

        // With no snores, neither the total count nor the per-posture counts are touched.
        if (foundSnorings.size() > 0) {
            positionsInfo.totalNumOfSnores = foundSnorings.size();
            if (numOfPosEvents > 0) {
                // The pair loop above stops before the last snore.
                snoresNum[foundSnorings.get(foundSnorings.size() - 1).getCurrPosition().ordinal()]++;
                for (PositionType positionType : PositionType.values()) {
                    positionsInfo.getPosition(positionType).numOfSnores = snoresNum[positionType.ordinal()];
                }
            }
        }

    }

    /**
     * Counts runs of closely spaced snores. A snore extends the run when it starts less than
     * virtualNudgeLongestSilent after the previous one ended, and the previous one was not
     * followed by a run that was too short or too long. Otherwise the run restarts at 1. When the
     * run reaches virtualNudgeSnoresNum, a nudge is counted and the run resets to 0. Snores that
     * start before the last nudge's end plus virtualNudgeInterval are skipped and leave the run
     * unchanged.
     */
    private void calcVirtualNudgeCount() {
        int virtualNudgeCounter = 0, snoringsCounter = 1;

        // Fewer snores than one nudge needs means a count of 0. The run starts at 1, because the
        // first snore already counts.
        if ((foundSnorings.size() > 0) &&
                (foundSnorings.size() >= virtualNudgeSnoresNum)) {
            // Starting one interval before the first snore lets the very first pairs of snores
            // qualify.
            long lastNudgeTime = foundSnorings.get(0).getStartTime() - virtualNudgeInterval;
            for (int i = 1, snoringsSize = foundSnorings.size(); i < snoringsSize; i++) {
                SUSnoringEvent prevSnore = foundSnorings.get(i - 1);
                SUSnoringEvent currentSnore = foundSnorings.get(i);

                if (currentSnore.getStartTime() >= lastNudgeTime + virtualNudgeInterval) {
                    if (((currentSnore.getStartTime() - prevSnore.getEndTime()) < virtualNudgeLongestSilent) &&
                            (!prevSnore.isThresholdCrossedAfter)) {
                        snoringsCounter++;
                    } else {
                        snoringsCounter = 1;
                    }

                    // After a nudge, lastNudgeTime moves to this snore's end, and that starts the
                    // quiet interval.
                    if (snoringsCounter >= virtualNudgeSnoresNum) {
                        virtualNudgeCounter++;
                        lastNudgeTime = currentSnore.getEndTime();
                        snoringsCounter = 0;

                    }
                }
            }

            positionsInfo.virtualNudgeCount = virtualNudgeCounter;
        } else {
            positionsInfo.virtualNudgeCount = 0;
        }
    }

    /**
     * Fills positionsTime and removes pause time from totalSamplesTime, so it must run before
     * every other step of computePositionsInfo. The posture of the last position event before the
     * session start holds from the start until the first event inside the session, capped at the
     * session length, or until the end less pauses when no event falls inside. Events at or after
     * samplesEndTime are ignored, and the last posture lasts until samplesEndTime. Without position
     * events, the total becomes the events handler's active time.
     */
    private void calcPositionsTime() {
        if (numOfPosEvents > 0) {
            int currPosIdx = 0, posSize = positionEvents.size();
            positionsTime = new long[4];
            Arrays.fill(positionsTime, 0);
            // Starting from the first event's posture covers the case where that event falls at or
            // after the session start.
            PositionType currPosType = ConvertToPosType(positionEvents.get(0).getEvent());

            //--- deal with position event occurs before the session start
            while((currPosIdx < posSize) &&
                  (positionEvents.get(currPosIdx).getTimestamp() < samplesStartTime))
            {
                currPosType = ConvertToPosType(positionEvents.get(currPosIdx).getEvent());
                currPosIdx++;
            }
            if(currPosIdx < posSize) {
                positionsTime[currPosType.ordinal()] += Math.min(
                        positionEvents.get(currPosIdx).getTimestamp() - samplesStartTime,
                        samplesEndTime - samplesStartTime);
            } else {
                // No event falls inside, so that posture holds the whole session, less its pauses
                // as below.
                long stopPeriod = calcStopTimePeriod(samplesStartTime, samplesEndTime);
                totalSamplesTime -= stopPeriod;
                positionsTime[currPosType.ordinal()] += samplesEndTime - samplesStartTime - stopPeriod;
            }
            //--- register duration of stay in each of the postures
            SUEvent currPosEvt;
            long currStopEvtPeriod, currTimeDiff;
            // Example: for a session from 0 to 10000 with Back at -500, Left at 4000 and Right at
            // 12000, Back gets 4000 ms from the block above. Left gets 10000 - 4000 = 6000 ms less
            // its pauses, and Right is ignored.
            while((currPosIdx < posSize) &&
                  (positionEvents.get(currPosIdx).getTimestamp() < samplesEndTime))
            {
                currPosEvt = positionEvents.get(currPosIdx);
                // An event's span ends at the next event when that event falls inside the session,
                // and at samplesEndTime otherwise.
                if(currPosIdx + 1 < posSize &&
                   (positionEvents.get(currPosIdx + 1).getTimestamp() < samplesEndTime))
                {
                    currTimeDiff = positionEvents.get(currPosIdx + 1).getTimestamp() - currPosEvt.getTimestamp();
                    currStopEvtPeriod = calcStopTimePeriod(currPosEvt.getTimestamp(),
                                                           positionEvents.get(currPosIdx + 1).getTimestamp());
                } else {
                    currTimeDiff = samplesEndTime - currPosEvt.getTimestamp();
                    currStopEvtPeriod = calcStopTimePeriod(currPosEvt.getTimestamp(),
                                                           samplesEndTime);
                }

                currTimeDiff -= currStopEvtPeriod;
                // Every pause found is also taken out of totalSamplesTime, so later percentages
                // and per-hour rates use the time without pauses.
                totalSamplesTime -= currStopEvtPeriod;
                currPosType = ConvertToPosType(currPosEvt.getEvent());
                positionsTime[currPosType.ordinal()] += currTimeDiff;
                currPosIdx++;
            }
            // Shares divide by the reduced totalSamplesTime. validatePercents clamps values from
            // 100 to 110 down to 100 and turns anything else out of range into -1.
            for (int i = 0; i < positionsTime.length; i++) {
                positionsInfo.getPosition(PositionType.values()[i]).timeSleptPercent = validatePercents(
                        (double) positionsTime[i] / totalSamplesTime * 100);
            }
        } else {
            totalSamplesTime = mSessionData.getEventsHandler().getActiveTime();
        }
        // The hours stored here are the denominator for the snore score and for the manual RDI.
        positionsInfo.totalSleptTime = Utils.milliToHours(totalSamplesTime);
    }

    /**
     * Adds up the pauses between startTime and endTime, where a pause runs from a stop event to
     * the next start event. The scan begins at the first stop/start event after startTime, or at
     * the last event, and pairs each stop with the following start. It ends at the first pair
     * whose start is at or after endTime, or when no complete pair remains. Example: with stop
     * 100, start 400, stop 900 and start 1500, the window 0–1000 gives 300.
     */
    private long calcStopTimePeriod(long startTime, long endTime) {
        int stopStartEvtIdx = 0;
        long stopTimePeriod = 0;
        SUEvent currStopEvt, currNextStartEvt;
        while ((stopStartEvtIdx < startStopEvents.size() - 1) &&
                (startStopEvents.get(stopStartEvtIdx).getTimestamp() <= startTime)) {
            stopStartEvtIdx++;
        }

        // Each pass finds the next stop, then the next start after it. Any other events in between
        // are skipped.
        while (stopStartEvtIdx < startStopEvents.size()) {
            currStopEvt = null;
            currNextStartEvt = null;
            while ((stopStartEvtIdx < startStopEvents.size()) &&
                    (!startStopEvents.get(stopStartEvtIdx).isStopEvent())) {
                stopStartEvtIdx++;
            }

            if (stopStartEvtIdx < startStopEvents.size()) {
                currStopEvt = startStopEvents.get(stopStartEvtIdx);
            }

            while ((stopStartEvtIdx < startStopEvents.size()) &&
                    (!startStopEvents.get(stopStartEvtIdx).isStartEvent())) {
                stopStartEvtIdx++;
            }

            if (stopStartEvtIdx < startStopEvents.size()) {
                currNextStartEvt = startStopEvents.get(stopStartEvtIdx);
            }

            if ((currStopEvt != null) && (currNextStartEvt != null)) {
                if (currNextStartEvt.getTimestamp() < endTime) {
                    stopTimePeriod += (currNextStartEvt.getTimestamp() - currStopEvt.getTimestamp());
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        return stopTimePeriod;
    }

    /**
     * A snore begins at a sample above the current threshold and continues while the following
     * samples stay at or above it. Runs that last from shortestSnore to longestSnore become snore
     * events, spanning from the sample before the run to the sample after it, with the run's peak
     * and the posture at the run's first sample. Example: with threshold 1 and samples 0.5, 1.5,
     * 1.0, 2, 0.3 at 0, 100, 200, 300 and 400 ms, the run lasts 200 ms, and a snore kept at that
     * length spans 0–400 with peak 2.
     */
    private void identifySnorings() {
        int currThresholdIndex = 0, currPositionIndex = 0;
        PositionType currPositionType = null;
        foundSnorings = new ArrayList<>();
        double currSnoringMaxVal, currThreshold;
        long currSnoringPrevStart, currSnoringStart, currSnoringEnd, currSnoringAfterEnd;
        for (int i = 0; i < numOfSamples; i++) {
            final SUSample currSample = mySamplelist.get(i);
            final long currSampleTimeStamp = currSample.getTimestamp();
            while (((currThresholdIndex + 1) < numOfThresholds) &&
                    (thresholds.get(currThresholdIndex + 1).getTimestamp() <= currSampleTimeStamp)) {
                currThresholdIndex++;
            }
            // There must be at least one threshold whenever there are samples, because index 0 is
            // read here.
            currThreshold = thresholds.get(currThresholdIndex).getThreshold();
            if (numOfPosEvents > 0) {
                while (((currPositionIndex + 1) < numOfPosEvents) &&
                        (positionEvents.get(currPositionIndex + 1).getTimestamp() <= currSampleTimeStamp)) {
                    currPositionIndex++;
                }
                currPositionType = ConvertToPosType(positionEvents.get(currPositionIndex).getEvent());
            }
            // Starting a run needs a value strictly above the threshold, but continuing it only
            // needs a value equal to the threshold.
            if (currSample.getSample() > currThreshold) {
                currSnoringMaxVal = 0;
                currSnoringStart = mySamplelist.get(i).getTimestamp();
                currSnoringPrevStart = i == 0 ? currSnoringStart :
                        mySamplelist.get(i - 1).getTimestamp();
                if (currSnoringMaxVal < mySamplelist.get(i).getSample()) {
                    currSnoringMaxVal = mySamplelist.get(i).getSample();
                }

                // The outer index i is advanced through the run, so the search resumes after the
                // run ends.
                while (i + 1 < numOfSamples &&
                        mySamplelist.get(i + 1).getSample() >= currThreshold) {
                    if (currSnoringMaxVal < mySamplelist.get(i + 1).getSample()) {
                        currSnoringMaxVal = mySamplelist.get(i + 1).getSample();
                    }
                    i++;
                }
                currSnoringEnd = mySamplelist.get(i).getTimestamp();
                // At the ends of the list, the run's own first or last timestamp stands in for the
                // missing neighbour.
                currSnoringAfterEnd = i == numOfSamples - 1 ? currSnoringEnd : mySamplelist.get(i + 1).getTimestamp();
                if (((currSnoringEnd - currSnoringStart) >= shortestSnore) &&
                        (currSnoringEnd - currSnoringStart) <= longestSnore) {
                    foundSnorings.add(new SUSnoringEvent(currSnoringPrevStart,
                            currSnoringAfterEnd,
                            currSnoringMaxVal, currPositionType));
                } else if (foundSnorings.size() > 0) {
                    // A run that is too short or too long adds no event. Instead it flags the
                    // previous snore, and calcVirtualNudgeCount reads that flag.
                    foundSnorings.get(foundSnorings.size() - 1).isThresholdCrossedAfter = true;
                }
            }
        }
    }

    /**
     * Each snore is tested against later snores, in turn, as the end of a silence that could be an
     * apnea. A gap over longestSilentPeriod ends the search. A gap of at most shortestSilentPeriod
     * is passed over, unless the later snore peaks higher, which ends the search. Example of an
     * accepted gap: peaks 1.5 and 1.2 with silence 0.3 give P = √1, Q = √0.9 ≈ 0.949, and X =
     * 0.4·1 + 0.4·0.949 ≈ 0.78, which is kept.
     */
    private void identifyPossibleAppneas() {
        foundApneas = new ArrayList<>();
        double maxSilentValue;
        int currSampleIndex = 0;
        int foundSnoringsSize = foundSnorings.size();
        SUSample currSample;
        for (int i = 0; i < foundSnoringsSize - 1; i++) {
            final SUSnoringEvent currSnoring = foundSnorings.get(i);
            int currNextSnoringIndex = i + 1;
            SUSnoringEvent currNextSnoring = foundSnorings.get(currNextSnoringIndex);

            // This index only moves forward. It stops at the first sample at or after the current
            // snore's end.
            while (currSampleIndex < numOfSamples &&
                    mySamplelist.get(currSampleIndex).getTimestamp() < currSnoring.getEndTime()) {
                currSampleIndex++;
            }

            while (currNextSnoringIndex < foundSnoringsSize) {
                currNextSnoring = foundSnorings.get(currNextSnoringIndex);
                final long currSnoringsDiff = currNextSnoring.getStartTime() - currSnoring.getEndTime();
                if (currSnoringsDiff > longestSilentPeriod) {
                    break;
                } else if (currSnoringsDiff <= shortestSilentPeriod) {
                    if (currSnoring.getPeakValue() < currNextSnoring.getPeakValue()) {
                        break;
                    }
                } else {
                    // The silence maximum starts at that sample and covers every sample before the
                    // later snore's start.
                    currSample = mySamplelist.get(currSampleIndex);
                    maxSilentValue = currSample.getSample();
                    for (int j = currSampleIndex + 1; j < numOfSamples &&
                            mySamplelist.get(j).getTimestamp() < currNextSnoring.getStartTime(); j++) {
                        if (maxSilentValue < mySamplelist.get(j).getSample()) {
                            maxSilentValue = mySamplelist.get(j).getSample();
                        }
                    }
                    if (maxSilentValue <= leftPeakRatio * currSnoring.getPeakValue() &&
                            maxSilentValue <= rightPeakRatio * currNextSnoring.getPeakValue()) {
                        S = maxSilentValue;
                        // S0 floors the silence level. The min with A and B caps each
                        // peak-minus-silence term at 1 before the square root.
                        if (S < S0) {
                            S = S0;
                        }
                        double P = Math.sqrt(Math.min(currSnoring.getPeakValue() - S, A));
                        double Q = Math.sqrt(Math.min(currNextSnoring.getPeakValue() - S, B));
                        double X = C1 * P + C2 * Q;
                        // Candidates below Z are discarded, and probabilities above 1 are clamped
                        // down to 1.
                        if (X >= Z) {
                            if (X > 1) {
                                X = 1;
                            }
                            foundApneas.add(new SUApneaEvent(currSnoring, currNextSnoring, X));
                            // After an apnea, i jumps to the index after the following snore, and
                            // the for loop's own i++ adds one more. The snore two places after the
                            // following one starts the next search, so two apneas never share a
                            // snore.
                            i = currNextSnoringIndex + 1;
                            break;
                        }
                    }
                    // A silence louder than the current snore's peak ends the search for this
                    // snore.
                    if (currSnoring.getPeakValue() < maxSilentValue) {
                        break;
                    }
                }
                currNextSnoringIndex++;
            }
        }
    }

    /**
     * Removes an apnea when any of three events falls inside its range: a nudge event from
     * nudgeDiff before its first snore's start up to that start, a posture event in the same kind
     * of window using postureDiff, or a stop/start event during its first snore. The scan for each
     * apnea runs from maxDiff before its start to its second snore's end. The event index carries
     * over between apneas, so both lists need time order.
     */
    private void disqualifyApneasWithEvents() {
        int currEventIndex = 0;
        final long maxDiff = Math.max(nudgeDiff, postureDiff);
        SUEvent currEvent;
        SUApneaEvent currApnea;
        long currApneaStart, currApneaEnd;
        for (int i = 0, apneasSize = foundApneas.size(); i < apneasSize; i++) {
            currApnea = foundApneas.get(i);
            currApneaStart = currApnea.getPrecedingSnore().getStartTime();
            currApneaEnd = currApnea.getFollowingSnore().getEndTime();
            while (currEventIndex < numOfEvents &&
                    myEventlist.get(currEventIndex).getTimestamp() < currApneaStart - maxDiff)
                currEventIndex++;

            if (currEventIndex > numOfEvents)
                break;

            for (int j = currEventIndex; j < numOfEvents &&
                    myEventlist.get(j).getTimestamp() <= currApneaEnd; j++) {
                currEvent = myEventlist.get(j);
                if (currEvent.isNudgeEvent() &&
                        currEvent.getTimestamp() >= (currApneaStart - nudgeDiff) &&
                        currEvent.getTimestamp() <= currApneaStart) {
                    // Each check breaks out after its first match, so an apnea is added to the
                    // list at most once.
                    disqualifiedApneas.add(currApnea);
                    break;
                }
                if (currEvent.isPositionEvent() &&
                        currEvent.getTimestamp() >= (currApneaStart - postureDiff) &&
                        currEvent.getTimestamp() <= currApneaStart) {
                    disqualifiedApneas.add(currApnea);
                    break;
                }
                if (currEvent.isStopStartEvent() &&
                        currEvent.getTimestamp() >= (currApneaStart) &&
                        currEvent.getTimestamp() <= currApnea.getPrecedingSnore().getEndTime()) {
                    disqualifiedApneas.add(currApnea);
                    break;
                }
            }
        }
        foundApneas.removeAll(disqualifiedApneas);
        disqualifiedApneas.clear();
    }

    /**
     * Raises an apnea's probability when the movement peaks around both snores are at least the
     * peak movement during the silence between them. P1, P0 and P2 are the maxima over three
     * consecutive windows: the first snore widened by Ch_C0, the silence, and the second snore
     * widened by Ch_C0. Example: X0 = 0.5, P1 = 4, P0 = 0, P2 = 1 gives X = 0.5 + 0.5·(0.2·2 +
     * 0.3·1) = 0.85.
     */
    private void integrateChestMoves() {
        int currSampleIndex = 0;
        SUApneaEvent currApnea;
        SUSnoringEvent currPrecSnoring, currFollowSnoring;
        double P0, P1, P2, X0, X;
        for (int i = 0, apneasSize = foundApneas.size(); i < apneasSize; i++) {
            currApnea = foundApneas.get(i);
            currPrecSnoring = currApnea.getPrecedingSnore();
            currFollowSnoring = currApnea.getFollowingSnore();
            // The starting index carries over to the next apnea, which assumes the apneas are in
            // time order.
            while (currSampleIndex < numOfMVTS &&
                    myMVTS[currSampleIndex] <= (currPrecSnoring.getStartTime() - Ch_C0)) {
                currSampleIndex++;
            }
            if (currSampleIndex >= numOfMVTS) {
                // Once movement samples run out, here or in a window below, the remaining apneas
                // keep their probability.
                break;
            }
            // Each maximum starts from the first sample of its window, even when that sample lies
            // past the window's end.
            int j = currSampleIndex;
            P1 = myMvSamples[j];
            while (j < numOfMVTS &&
                    myMVTS[j] <= (currPrecSnoring.getEndTime() + Ch_C0)) {
                if (P1 < myMvSamples[j]) {
                    P1 = myMvSamples[j];
                }
                j++;
            }
            if (j >= numOfMVTS) {
                break;
            }
            // The silence window starts at the sample right after the first snore's window, so the
            // windows never overlap.
            P0 = myMvSamples[j];
            while (j < numOfMVTS &&
                    myMVTS[j] <= (currFollowSnoring.getStartTime() - Ch_C0)) {
                if (P0 < myMvSamples[j]) {
                    P0 = myMvSamples[j];
                }
                j++;
            }
            if (j >= numOfMVTS) {
                break;
            }
            P2 = myMvSamples[j];
            while (j < numOfMVTS && myMVTS[j] <= (currFollowSnoring.getEndTime() + Ch_C0)) {
                if (P2 < myMvSamples[j]) {
                    P2 = myMvSamples[j];
                }
                j++;
            }
            // A silence peak above either snore peak leaves the probability unchanged. The checks
            // above make sure the square roots never receive a negative value.
            if (P1 >= P0 && P2 >= P0) {
                X0 = currApnea.getProbability();
                X = X0 + (1 - X0) * (Math.sqrt(P1 - P0) * Ch_C1 + Math.sqrt(P2 - P0) * Ch_C2);
                if (X > 1) {
                    X = 1;
                }
                if (X >= Z) {
                    currApnea.setProbability(X);
                } else {
                    disqualifiedApneas.add(currApnea);
                }
            }
        }
        foundApneas.removeAll(disqualifiedApneas);
        disqualifiedApneas.clear();
    }

    /**
     * Same three-window scheme as integrateChestMoves, but on heart-rate samples, with the He_C
     * constants and fourth roots. It runs afterwards, so it starts from the probability that the
     * movement step left. Example: X0 = 0.5, P1 - P0 = 16, P2 - P0 = 1 gives X = 0.5 + 0.5·(0.05·2
     * + 0.1·1) = 0.6.
     */
    private void integrateHeartRates() {
        int currSampleIndex = 0;
        SUApneaEvent currApnea;
        SUSnoringEvent currPrecSnoring, currFollowSnoring;
        double P0, P1, P2;
        double X0, X;
        for (int i = 0, apneasSize = foundApneas.size(); i < apneasSize; i++) {
            currApnea = foundApneas.get(i);
            currPrecSnoring = currApnea.getPrecedingSnore();
            currFollowSnoring = currApnea.getFollowingSnore();
            while (currSampleIndex < numOfHRTS &&
                    myHRTS[currSampleIndex] <= (currPrecSnoring.getStartTime() - He_C0)) {
                currSampleIndex++;
            }
            // When the heart-rate samples run out, this apnea and every later one keep their
            // current probability.
            if (currSampleIndex >= numOfHRTS) {
                break;
            }
            int j = currSampleIndex;
            P1 = myHRSamples[j];
            while (j < numOfHRTS &&
                    myHRTS[j] <= (currPrecSnoring.getEndTime() + He_C0)) {
                if (P1 < myHRSamples[j]) {
                    P1 = myHRSamples[j];
                }
                j++;
            }
            if (j >= numOfHRTS) {
                break;
            }
            P0 = myHRSamples[j];
            while (j < numOfHRTS &&
                    myHRTS[j] <= (currFollowSnoring.getStartTime() - He_C0)) {
                if (P0 < myHRSamples[j]) {
                    P0 = myHRSamples[j];
                }
                j++;
            }
            if (j >= numOfHRTS) {
                break;
            }
            P2 = myHRSamples[j];
            while (j < numOfHRTS && myHRTS[j] <= (currFollowSnoring.getEndTime() + He_C0)) {
                if (P2 < myHRSamples[j]) {
                    P2 = myHRSamples[j];
                }
                j++;
            }
            // Only rises in both directions from the silence peak change the probability. The
            // fourth root shrinks large differences more than the square root used for movement.
            if (P1 >= P0 && P2 >= P0) {
                X0 = currApnea.getProbability();
                P1 = Math.pow(P1 - P0, 0.25);
                P2 = Math.pow(P2 - P0, 0.25);
                X = X0 + (1 - X0) * (He_C1 * P1 + He_C2 * P2);
                if (X > 1) {
                    X = 1;
                }
                if (X >= Z) {
                    currApnea.setProbability(X);
                } else {
                    disqualifiedApneas.add(currApnea);
                }
            }
        }
        foundApneas.removeAll(disqualifiedApneas);
        disqualifiedApneas.clear();
    }

    /**
     * The caller's apnea list replaces foundApneas, while snores, samples and events still come
     * from this instance's earlier findPossibleApneas run. The session argument only supplies the
     * events counted by calcNumOfApneas. calcPositionsTime must run first, because it fills
     * positionsTime and reduces totalSamplesTime. calcSnoreScore reads the nudge count that
     * calcVirtualNudgeCount has just set.
     */
    public PositionsInfo computePositionsInfo(SessionData session, ApneaInfo apneaInfo) {
        foundApneas = apneaInfo.foundApneas;
        calcPositionsTime();
        calculateAUC();
        calcSnoreNumAndTime();
        calcVirtualNudgeCount();
        calcSnoreScore();
        calcMaxAndAvgApneas();
        calcRdi();
        calcSEAndAI();
        calcNumOfApneas(session.getEventsHandler().getEvents());
        return positionsInfo;
    }

    /**
     * An apnea's length runs from its first snore's start to its second snore's end. Example:
     * lengths of 20000 and 30000 ms give an average of 25000 and a maximum of 30000.
     */
    private void calcMaxAndAvgApneas() {
        if (foundApneas != null && foundApneas.size() > 0) {
            double maxLen = 0;
            long sumLen = 0;
            long currLen;
            for (int i = 0, apneasSize = foundApneas.size(); i < apneasSize; i++) {
                currLen = foundApneas.get(i).getFollowingSnore().getEndTime() - foundApneas.get(i).getPrecedingSnore().getStartTime();
                if (currLen > maxLen) {
                    maxLen = currLen;
                }
                sumLen += currLen;
            }
            apneaInfo.averageLen = ((double) sumLen / foundApneas.size());
            apneaInfo.maxLen = maxLen;
        } else {
            apneaInfo.averageLen = 0;
            apneaInfo.maxLen = 0;
        }
    }

    /**
     * A movement sample counts as awake when Utils.computeMVSamples returns a positive value for
     * it. Sleep efficiency is the share of samples that are not awake, overall and per posture.
     * Samples are also grouped into windows that close at the first sample at least actTime after
     * the window's first. A window whose awake ratio exceeds actSmpTh counts as an arousal,
     * credited to the posture at the closing sample.
     */
    private void calcSEAndAI() {
        int[] posAwakeCounters = new int[4];
        Arrays.fill(posAwakeCounters, 0);
        int[] posSeAwakeCounters = new int[4];
        Arrays.fill(posSeAwakeCounters, 0);
        int[] posSamplesCounter = new int[4];
        Arrays.fill(posSamplesCounter, 0);
        double[][] moveSamples = null;
        if (mSessionData.hasMV()) {
            moveSamples = mSessionData.getPositionSamplesHandler().getMVSamples();
        }
        // Without movement data, every sleep-efficiency and arousal value keeps its earlier value.
        if (moveSamples != null && moveSamples.length > 0 && moveSamples[0] != null &&
                moveSamples[0].length > 0) {
            double[] newMVSamples = Utils.computeMVSamples(
                    mSessionData.getPositionSamplesHandler().getMVSamples(),
                    actTh);
            int numOfMvSamples = 0;
            if (myMVTS != null) {
                numOfMvSamples = myMVTS.length;
            }
            int totalSeAwakeSamples = 0;
            int totalAwakeWindows = 0;
            int currWindowCounter = 0;
            int currWindowStart = 0;
            int currPositionIndex = 0;
            PositionType currPositionType = null;
            // The reduced values are indexed with the movement timestamps' indices, so both arrays
            // are walked in step.
            for (int currSampleIdx = 0; currSampleIdx < numOfMvSamples; currSampleIdx++) {
                if (numOfPosEvents > 0) {
                    while (((currPositionIndex + 1) < numOfPosEvents) &&
                            (positionEvents.get(currPositionIndex + 1).getTimestamp() <= myMVTS[currSampleIdx])) {
                        currPositionIndex++;
                    }
                    currPositionType = ConvertToPosType(positionEvents.get(currPositionIndex).getEvent());
                    posSamplesCounter[currPositionType.ordinal()]++;
                }
                if (newMVSamples[currSampleIdx] > 0) {
                    currWindowCounter++;
                    totalSeAwakeSamples++;
                    if (currPositionType != null) {
                        posSeAwakeCounters[currPositionType.ordinal()]++;
                    }
                }
                if (myMVTS[currSampleIdx] - myMVTS[currWindowStart] >= actTime) {
                    // Example: a window opens at index 0 at time 0 with samples every 200 ms, and
                    // closes at index 5 at 1000 ms. Its awake count covers all six samples but is
                    // divided by 5, so two awake samples give 0.4, which exceeds 0.2.
                    if (((double) currWindowCounter / (currSampleIdx - currWindowStart)) > actSmpTh) {
                        totalAwakeWindows++;
                        if (currPositionType != null) {
                            posAwakeCounters[currPositionType.ordinal()]++;
                        }
                    }
                    // The next window starts at the sample after the closing one.
                    currWindowStart = currSampleIdx + 1;
                    currWindowCounter = 0;
                }
            }
            // Arousals per hour, using totalSamplesTime as reduced by calcPositionsTime.
            positionsInfo.arousalsIndex = totalAwakeWindows / Utils.milliToHours(totalSamplesTime);

            positionsInfo.sleepEfficiencyPercent = validatePercents(100 * ((double) (numOfMvSamples - totalSeAwakeSamples) / numOfMvSamples));
            if (numOfPosEvents > 0) {
                for (PositionType positionType : PositionType.values()) {
                    double currPosHours = Utils.milliToHours(positionsTime[positionType.ordinal()]);
                    PositionInfo currPosInfo = positionsInfo.getPosition(positionType);
                    if (currPosHours > 0 && posSamplesCounter[positionType.ordinal()] > 0) {
                        currPosInfo.sleepEfficiencyPercent =
                                validatePercents(100 * ((double) (posSamplesCounter[positionType.ordinal()] - posSeAwakeCounters[positionType.ordinal()]) /
                                        posSamplesCounter[positionType.ordinal()]));
                        // Postures held for less than half an hour get -1 for the arousal index
                        // instead of a rate.
                        if (currPosHours >= 0.5) {
                            currPosInfo.arousalsIndex = posAwakeCounters[positionType.ordinal()] / currPosHours;
                        } else {
                            currPosInfo.arousalsIndex = -1;
                        }
                    } else {
                        currPosInfo.arousalsIndex = 0;
                        currPosInfo.sleepEfficiencyPercent = 0;
                    }
                }
            }
        }
    }

    /**
     * Maps the four turn-event names to postures. Any other name gives null.
     */
    private PositionType ConvertToPosType(String posTypeStr) {
        return (posTypeStr.equals("UserTurnToBack") ? PositionType.Back : (posTypeStr.equals("UserTurnToFront") ? PositionType.Front :
                (posTypeStr.equals("UserTurnToLeft") ? PositionType.Left : (posTypeStr.equals("UserTurnToRight") ? PositionType.Right
                        : null))));
    }

    /**
     * RDI is apneas per hour. For each posture, apneas are counted under the posture of their
     * first snore and divided by that posture's hours. The total divides all apneas by the reduced
     * totalSamplesTime in hours. Example: 6 apneas over 2 hours gives 3.
     */
    private void calcRdi() {
        if (numOfPosEvents > 0) {
            int[] apneasByPosCounters = new int[4];
            Arrays.fill(apneasByPosCounters, 0);
            for (SUApneaEvent apnea : foundApneas) {
                apneasByPosCounters[apnea.getPrecedingSnore().getCurrPosition().ordinal()]++;
            }
            for (int i = 0; i < apneasByPosCounters.length; i++) {
                double currPosHours = Utils.milliToHours(positionsTime[i]);
                if (currPosHours > 0) {
                    positionsInfo.getPosition(PositionType.values()[i]).rdi = apneasByPosCounters[i] / currPosHours;
                } else {
                    positionsInfo.getPosition(PositionType.values()[i]).rdi = 0;
                }
            }
        }
        if (totalSamplesTime > 0) {
            positionsInfo.totalRDI = foundApneas.size() / Utils.milliToHours(totalSamplesTime);
        } else {
            positionsInfo.totalRDI = 0;
        }
    }

    /**
     * Counts apneas marked by pairs of events, where a started event is followed directly in the
     * list by its matching ended event, either suspicious or approved. Each pair goes to the
     * posture in effect at its start event and is divided by that posture's hours. Example: Back
     * for 40% of 5 slept hours is 2 hours, and 3 pairs on Back give a manualRdi of 1.5.
     * positionEvents is rebuilt from the given events, but the hours and the numOfApneas reset
     * depend on numOfPosEvents as init set it.
     */
    public void calcManualRDI(ArrayList<SUEvent> allEvents, PositionsInfo positionsInfo) {
        positionEvents = new ArrayList<>();
        for (SUEvent event : allEvents) {
            if (event.isPositionEvent()) {
                positionEvents.add(event);
            }
        }

        double[] positionsHours = new double[4];
        if (numOfPosEvents > 0) {
            for (PositionType positionType : PositionType.values()) {
                PositionInfo currPosInfo = positionsInfo.getPosition(positionType);
                positionsHours[positionType.ordinal()] = ((currPosInfo.timeSleptPercent * positionsInfo.totalSleptTime) / 100);
                currPosInfo.numOfApneas = 0;
            }
        }

        int totalApneasNum = 0;
        // This local count, taken from the rebuilt list, governs the rest of the method.
        final int numOfPosEvents = positionEvents.size();
        int[] apneasByPosCounters = new int[4];
        int[] approvedApneasByPos = new int[4];
        Arrays.fill(apneasByPosCounters, 0);

        PositionType currPositionType = null;
        // Reset, like the per-posture counts above, so the calcNumOfApneas call at the end recounts
        // rather than adds.
        positionsInfo.totalNumOfApneas = 0;
        int currPositionIndex = 0;
        for (int i = 0, sz = allEvents.size() - 1; i < sz; i++) {
            final SUEvent currEvent = allEvents.get(i);
            final SUEvent nextEvent = allEvents.get(i + 1);

            // Only exact matches of these names count. A start followed by any other event is not
            // counted.
            if ((currEvent.getEvent().equals("Suspecious Appnea started") && nextEvent.getEvent().equals("Suspecious Appnea ended")) ||
                    (currEvent.getEvent().equals("Approved appnea started") && nextEvent.getEvent().equals("Approved appnea ended"))) {
                if (numOfPosEvents > 0) {
                    while (((currPositionIndex + 1) < numOfPosEvents) &&
                            (positionEvents.get(currPositionIndex + 1).getTimestamp() <= currEvent.getTimestamp())) {
                        currPositionIndex++;
                    }
                    currPositionType = ConvertToPosType(positionEvents.get(currPositionIndex).getEvent());
                    apneasByPosCounters[currPositionType.ordinal()]++;
                }
                totalApneasNum++;
                if (currEvent.getEvent().equals("Approved appnea started") && nextEvent.getEvent().equals("Approved appnea ended")) {
                    // Approved pairs are counted in addition to being part of totalApneasNum.
                    positionsInfo.totalApprovedApneas++;
                    if (numOfPosEvents > 0) {
                        approvedApneasByPos[currPositionType.ordinal()]++;
                    }
                }
            }
        }
        if (numOfPosEvents > 0) {
            for (int i = 0; i < apneasByPosCounters.length; i++) {
                if (positionsHours[i] > 0) {
                    positionsInfo.getPosition(PositionType.values()[i]).manualRdi = apneasByPosCounters[i] / positionsHours[i];
                } else {
                    positionsInfo.getPosition(PositionType.values()[i]).manualRdi = 0;
                }
                positionsInfo.getPosition(PositionType.values()[i]).approvedApneas = approvedApneasByPos[i];
            }
        }

        // The total uses all pairs, whether or not posture events exist.
        if (positionsInfo.totalSleptTime > 0) {
            positionsInfo.totalManualRDI = totalApneasNum / positionsInfo.totalSleptTime;
        } else {
            positionsInfo.totalManualRDI = 0;
        }

        // Recounts the totals and the per-posture apnea counts from the same events, using the
        // event's own start/end checks rather than the names above.
        calcNumOfApneas(allEvents);
    }

    /**
     * Counts adjacent pairs of apnea start and end events into totalNumOfApneas and into the
     * posture in effect at the start event. Both counters are added to, never set, so callers
     * reset them beforehand when they need a fresh count.
     */
    private void calcNumOfApneas(ArrayList<SUEvent> allEvents) {
        int currPositionIndex = 0;
        for (int i = 0, sz = allEvents.size() - 1; i < sz; i++) {
            final SUEvent currEvent = allEvents.get(i);
            final SUEvent nextEvent = allEvents.get(i + 1);

            if (currEvent.isStartAppneaEvt() && nextEvent.isEndAppneaEvt()) {
                positionsInfo.totalNumOfApneas++;
                if (numOfPosEvents > 0) {
                    while (((currPositionIndex + 1) < numOfPosEvents) &&
                            (positionEvents.get(currPositionIndex + 1).getTimestamp() <= currEvent.getTimestamp())) {
                        currPositionIndex++;
                    }
                    PositionType currPositionType = ConvertToPosType(positionEvents.get(currPositionIndex).getEvent());
                    positionsInfo.getPosition(currPositionType).numOfApneas++;
                }
            }
        }
    }

    /**
     * Values from 0 to 100 pass through unchanged. Values above 100 up to 110 become 100. Anything
     * else, including negatives and NaN, becomes -1. Example: 104.2 becomes 100 and 120 becomes
     * -1.
     */
    private double validatePercents(double percent) {
        if (!((percent >= 0) && (percent <= 100)))
        {
            if (percent > 100 && percent <= 110)
            {
                percent = 100;
            }
            else
            {
                percent = -1;
            }
        }

        return percent;
    }
}
