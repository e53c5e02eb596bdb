/*
 * Caches the state of one meeting under its id: plain descriptive and server fields, a counter
 * guarded by the object lock, registration settings that read as null until the registration flag
 * is set, and a per-ticket map of JWT support flags. The counter methods share the instance
 * monitor, so increase, decrease, getCount and setCount see each other's updates. The other fields
 * use plain accessors.
 */
package com.lanvadex.breeze.monitoring.cache;

import com.lanvadex.airspeed.Id;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MeetingData implements Serializable {

	private static final Logger logger = LogManager.getLogger(MeetingData.class);
	
	private String id;
	private String name;
	private String url;
	private String version;
	/**
	 * Only the two-argument constructor sets this freely. After that it changes through the
	 * synchronized methods below.
	 */
	private long count;

	private String primary;
	private String backup;

    private long lastEntry;
	private Id accountId = null;
    private boolean recording;

    private List<Long> notifIds;

	private String publicAccess = null;

	private Boolean isNamedOrganizerLicModel = null;

	private Boolean isRegisterMeetingInitialization = null; // null until meeting registration has initialized this entry;
															// while null, getIsNamedOrganizerLicModel, isSeminar, getPublicAccess, getIsRoomPublic and getAccountId return null
	
	private boolean isSeminar; 
	private Boolean isRoomPublic = null;
	
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null ticket here throws
	 * NullPointerException, and so does a null isSupported.
	 */
	private Map<String,Boolean> jwtSupport = new ConcurrentHashMap<String,Boolean>(); //key=session ticket, values: true/false
	
	public MeetingData() {
	}
	
	/**
	 * Sets the counter directly, so a start value of zero is kept as given, unlike with setCount.
	 */
	public MeetingData(String mtg, long c) {
		id = mtg;
		count = c;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String mtg) {
		id = mtg;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public synchronized long getCount() {
		return count;
	}
	
	/**
	 * Replaces the value only while the current count is above zero. With count 3, setCount(7)
	 * gives 7. With count 0, setCount(7) leaves 0 until increase raises it.
	 */
	public synchronized void setCount(long c) {
	    if (count > 0) {
	        count = c;
	    }
	}

    public long getLastEntry() {
		return lastEntry;
    }

    public void setLastEntry(long lastEntry) {
		this.lastEntry = lastEntry;
    }
    
	public synchronized void increase() {
		++count;
	}
	
	/**
	 * Floors at zero: with count 0 a call changes nothing, so extra decreases cannot drive the
	 * count negative.
	 */
	public synchronized void decrease() {
	    if (count > 0) {
	        --count;
	    }
	}
	
	public String getPrimary() {
		return primary;
	}
	
	public void setPrimary(String primary) {
		this.primary = primary;
	}
	
	public String getBackup() {
		return backup;
	}
	
	public void setBackup(String backup) {
		this.backup = backup;
	}
	
	public boolean isRecording() { 
	    return recording; 
	}
	
    public void setRecording(boolean recording) { 
        this.recording = recording; 
    }

    public List<Long> getNotifIds() {
        return notifIds;
    }
    
    /**
     * Stores the caller's list itself, so later changes to that list show through getNotifIds.
     */
    public void setNotifIds(List<Long> notifIds) {
        this.notifIds = notifIds;
    }
    
    public Boolean getIsNamedOrganizerLicModel() {
		// Only null keeps the gate closed. Once setRegisterMeetingInitialization has run, even
		// with false, the stored value is returned, and it may still be null if never set.
		if(this.isRegisterMeetingInitialization == null)
			return null; // if no meeting(reg) record found, return null
		else
			return this.isNamedOrganizerLicModel;
	}

	public void setNamedOrganizerLicModel(boolean isNamedOrganizerLicModel) {				
		this.isNamedOrganizerLicModel = isNamedOrganizerLicModel;
	}

	// this indicates meeting(reg) is already called for this entry
	public Boolean isRegisterMeetingInitialization() {				
		return isRegisterMeetingInitialization;
	}
	
	/**
	 * Takes a primitive, so once this is called the flag cannot return to null and the gated
	 * getters stay open.
	 */
	public void setRegisterMeetingInitialization(boolean isRegisterMeetingInitialization) {				
		this.isRegisterMeetingInitialization = isRegisterMeetingInitialization;
	}

	public Boolean isSeminar() {
		// The field is a primitive, so once the gate is open it reads false unless setIsSeminar
		// was called.
		if(this.isRegisterMeetingInitialization == null)
			return null; // if no meeting(reg) record found, return null
		else
			return this.isSeminar;
	}

	public void setIsSeminar(boolean isSeminar) {				
		this.isSeminar = isSeminar;
	}
	
	public String getPublicAccess() {
		if(this.isRegisterMeetingInitialization == null)
			return null;
		else
			return this.publicAccess;
	}

	public void setPublicAccess(String publicAccess) {				
		this.publicAccess = publicAccess;
	}

	public Boolean getIsRoomPublic() {
		if(this.isRegisterMeetingInitialization == null)
			return null;
		else
			return this.isRoomPublic;
	}

	public void setIsRoomPublic(Boolean isRoomPublic) {				
		this.isRoomPublic = isRoomPublic;
	}

	public Id getAccountId() {
		if(this.isRegisterMeetingInitialization == null)
			return null;
		else
			return this.accountId;
	}

	public void setAccountId(Id accountId) {				
		this.accountId = accountId;
	}

	/*
	 * For a given session token, is this meeting supporting Jwt cookie
	 */
	public Boolean isJWTSupport(String ticket) {
		if(this.jwtSupport.containsKey(ticket)) {
			return this.jwtSupport.get(ticket);
		} else {
			// A ticket that was never recorded reads as false, so callers cannot tell it apart
			// from a stored false.
			return false;
		}
	}
	
	public void setJWTSupport(String ticket, Boolean isSupported) {
		this.jwtSupport.put(ticket, isSupported);
	}

}
