/*
 * Plain mutable holder for a caption token, protocol string, room id, diarized flag and message
 * text, with a getter and setter for each.
 */
package com.lanvadex.breeze.ccapp;

public class CaptionsData {
	private String		token;
	private String		proto;
	private String		message;
	private String		roomId;
	private boolean	diarized;
	
	/**
	 * The message is not a constructor argument and stays null until setMessage is called.
	 */
	public CaptionsData(String token,String proto,String roomId,boolean diarized) {
		this.roomId=roomId;
		this.token=token;
		this.proto=proto;
		this.diarized=diarized;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getProto() {
		return proto;
	}

	public void setProto(String proto) {
		this.proto = proto;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public boolean getDiarized() {
		return diarized;
	}

	public void setDiarized(boolean isDiarized) {
		this.diarized = isDiarized;
	}

}
