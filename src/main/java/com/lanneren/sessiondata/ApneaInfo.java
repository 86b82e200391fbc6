/*
 * Holds apnea length statistics together with the detected apnea events.
 */
package com.lanneren.sessiondata;

import java.util.ArrayList;

public class ApneaInfo {
    public double averageLen;
    public double maxLen;
    
    public ArrayList<SUApneaEvent> foundApneas;
}
