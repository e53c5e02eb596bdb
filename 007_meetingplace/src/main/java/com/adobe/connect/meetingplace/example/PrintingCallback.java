/*
 * Part of the example host that stands in for the telephony service (see TelephonyServiceExample):
 * the callback it hands an adaptor. It prints each thing the adaptor tells it and keeps the lines
 * so that the host can wait for the one a job leads to.
 */
package com.adobe.connect.meetingplace.example;

import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.TelephonyCallback;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PrintingCallback implements TelephonyCallback {

    private final String name;
    private final String callbackHostName;
    /**
     * Unbounded queue, so tell never blocks the adaptor's thread. Lines stay queued until await
     * takes them.
     */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<String>();

    public PrintingCallback(String name, String callbackHostName) {
        this.name = name;
        this.callbackHostName = callbackHostName;
    }

    /**
     * Prints each line and queues it, so await can find it later.
     */
    private void tell(String line) {
        System.out.println("[" + name + "] " + line);
        told.add(line);
    }

    /**
     * Waits for the next line that starts with the given text, passing over the lines before it.
     */
    public String await(String start, long seconds) throws InterruptedException {
        // The deadline is fixed once, so the whole wait stays within the given seconds however
        // many lines pass.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // Polls for the time still left. Once that reaches zero or less, poll returns null at once
        // and the loop ends. Lines passed over are removed and will not be seen by a later await.
        for (String line; (line = told.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null;) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        // Reached only when the deadline passes without a matching line.
        throw new IllegalStateException("[" + name + "] not told \"" + start + "\" within " + seconds + " s");
    }

    public static String describe(TelephonyUserInfo user) {
        // One line per user, with its phone, mute, mic level, subconference and speaking state.
        return user.getTelephonyUserId() + "{phone=" + user.getPhoneNumber() + ", mute=" + user.getOption(UserOption.MUTE)
                        + ", mic=" + user.getOption(UserOption.MIC_LEVEL) + ", subconference=" + user.getSubconferenceId()
                        + ", speaking=" + user.isSpeaking() + "}";
    }

    public static List<String> describe(List<TelephonyUserInfo> users) {
        List<String> lines = new ArrayList<String>();
        for (TelephonyUserInfo user : users) {
            lines.add(describe(user));
        }
        return lines;
    }

    public String getCallBackServerHostName() {
        return callbackHostName;
    }

    public void conferenceStarted(String conferenceId, ConferenceInfo conferenceInfo, List<TelephonyUserInfo> userList) {
        tell("conferenceStarted " + conferenceInfo.getConferenceId() + " users=" + describe(userList));
    }

    public void conferenceReconnected(String conferenceId, ConferenceInfo conferenceInfo, List<TelephonyUserInfo> userList) {
        tell("conferenceReconnected " + conferenceInfo.getConferenceId() + " users=" + describe(userList));
    }

    public void conferenceEnded(String conferenceId) {
        tell("conferenceEnded " + conferenceId);
    }

    public void audioRecordingStarted(String conferenceId, String recordingId, String fileName) {
        tell("audioRecordingStarted " + conferenceId);
    }

    public void audioRecordingStopped(String conferenceId) {
        tell("audioRecordingStopped " + conferenceId);
    }

    public void userOnline(String conferenceId, TelephonyUserInfo user) {
        tell("userOnline " + conferenceId + " " + describe(user));
    }

    public void userOffline(String conferenceId, String telephonyUserId) {
        tell("userOffline " + conferenceId + " " + telephonyUserId);
    }

    public void userInfoUpdated(String conferenceId, List<TelephonyUserInfo> userList) {
        tell("userInfoUpdated " + conferenceId + " " + describe(userList));
    }
}
