package com.lanvadex.airspeed;

/**
 * Something that stands for one database object: its numeric database id. Callers pass ids as
 * lambdas too, e.g. {@code ctx.setAccount(() -> accountId)}.
 */
public interface Id
{
	/**
	 * Declared to throw Invalid, so an id taken from input can fail when it is read rather than
	 * when it is built.
	 */
	public abstract long getDatabaseId() throws StatusException.Invalid;
}
