package com.lanvadex.breeze.monitoring.model;

/**
 * A component validator listed in mbeans.xml: its name and the class that validates the
 * component.
 */
public class Validator
{
	/**
	 * Public and unchecked; either field stays null when never set.
	 */
	public String name;
	public String className;
}
