/*
 * Holds one pod's captions from one XML file, filled by the parser and read by the VTT writer.
 * Caption texts and timestamps sit in two parallel lists that only addRecorderData fills, keeping
 * them the same length, so one index names one caption. Several getters return time strings cut at
 * their last dot, so stored values are expected to carry a fractional part.
 */
package com.lanvadex.breeze.ccapp;

import java.util.ArrayList;
import java.util.List;

public class CaptionsRecorderData {

	private String podName;
	private String	podID;
	private String startRecording;
	private String pausedDuration;
	private boolean isDiarised;
	private List<String> ccData;
	private List<String> timeStamp;
	private String xmlFilename;
	/**
	 * Gap between the time attributes of the last two messages parsed; may be negative.
	 */
	private	int	  stopRecordingTimeStamp;
	private	String resumeTimestamp;
	
	public CaptionsRecorderData() {
		ccData = new ArrayList<String>();
		timeStamp = new ArrayList<String>();
	}
	public String getPodName() {
		return podName;
	}
	public void setPodName(String podName) {
		this.podName = podName;
	}
	public String getPodID() {
		return podID;
	}

	public void setPodID(String podID) {
		this.podID = podID;
	}
	public String getStartRecording() {
		// Keeps the text before the last dot, e.g. 1000.25 gives 1000; a value without a dot makes
		// substring throw.
		return	startRecording.substring(0,startRecording.lastIndexOf("."));
	}
	public void setStartRecording(String startRecording) {
		this.startRecording = startRecording;
	}
	
	public String getResumeTimestamp() {
		return resumeTimestamp.substring(0,resumeTimestamp.lastIndexOf("."));
	}
	
	public void setResumeTimestamp(String resumeTimestamp) {
		this.resumeTimestamp = resumeTimestamp;
	}
	
	public String getPausedDuration() {
		// Unlike the other time getters, this returns a value without a dot whole, e.g. the
		// parser's default of 0.
		if(pausedDuration.lastIndexOf(".") != -1) {
			return pausedDuration.substring(0, pausedDuration.lastIndexOf("."));
		}
		return pausedDuration;
	}
	
	public void setPausedDuration(String pausedDuration) {
		this.pausedDuration = pausedDuration;
	}
	
	public void addRecorderData(String data, String	time){
		ccData.add(data);
		// Stores the timestamp cut at its last dot, e.g. 2500.75 as 2500, so getTimeStamp returns
		// text ready for Long.parseLong.
		timeStamp.add(time.substring(0,time.lastIndexOf(".")));
	}
	
	public	String	getTimeStamp(int index){
		// Returns null past the end instead of throwing.
		return timeStamp.size() > index ? timeStamp.get(index) : null;
	}
	
	public	String	getCCData(int index){
		return	(this.size()>index)?ccData.get(index):null;
	}
	
	public	int	size(){
		return	ccData.size();
	}
	
	public String getXmlFilename() {
		return xmlFilename;
	}
	
	public void setXmlFilename(String xmlFilename) {
		this.xmlFilename = xmlFilename;
	}
	
	public	int	getStopRecordingTimeStamp() {
		return	stopRecordingTimeStamp;
	}
	
	public void setStopRecordingTimeStamp(int stopRecordingTimeStamp) {
		this.stopRecordingTimeStamp = stopRecordingTimeStamp;
	}
	public boolean isDiarised() {
		return isDiarised;
	}
	public void setDiarised(boolean isDiarised) {
		this.isDiarised = isDiarised;
	}
}
