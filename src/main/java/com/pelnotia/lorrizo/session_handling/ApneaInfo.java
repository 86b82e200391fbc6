/*
 * Holds the apnea events found, plus their maximum and average lengths.
 */
package com.pelnotia.lorrizo.session_handling;

import com.lanneren.sessiondata.SUApneaEvent;

import java.util.ArrayList;

public class ApneaInfo {
	public ArrayList<SUApneaEvent> foundApneas;
	public double maxLen;
	public double averageLen;

}
