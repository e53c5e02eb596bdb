package com.lanvadex.breeze.builder;

/**
 * The tracking metadata of a content package: the file its manifest names as the
 * "tracking-metadata" asset, which describes what the content reports to the server.
 * {@link BreezePackage} keeps it in the metadata asset of the sco as tracking-metadata.xml, where
 * the content download finds it. Main.runCommand makes one so that this class is loaded.
 */
public class TrackingMetadata
{
	/** The manifest asset type, and the name (with ".xml") of the file kept in the metadata asset. */
	public static final String TYPE = "tracking-metadata";

	/**
	 * Kept public and without arguments, since Main.runCommand builds an instance only so that
	 * this class gets loaded.
	 */
	public TrackingMetadata()
	{
	}
}
