/*
 * Sends a stop request to a running Sling launchpad by giving the inherited launcher a "stop"
 * control action and the sling.home directory from the first argument, or "." if there is none.
 */
package com.adobe.connect.aem.wrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.sling.launchpad.app.Main;

public class StopWrapper extends Main {
	
	protected StopWrapper(Map<String, String> args) {
		super(args);
	}

	public static void main(String[] args) {
		String slingHome = ".";
		if(args.length > 0) {
			slingHome = args[0];
		}
		info("sling.home: " + slingHome, null);
		Map<String, String> props = new HashMap<String,String>();
		props.put("sling.control.action", "stop");
		props.put("sling.home", slingHome);
		
		StopWrapper stopWrapper = new StopWrapper(props);
		int rc = stopWrapper.doControlAction();
		info("exit code: " + rc, null);
		// Only a positive code calls System.exit; zero or negative codes let main return normally.
		if( rc > 0 ) {
			System.exit( rc );
		}
	}
}
