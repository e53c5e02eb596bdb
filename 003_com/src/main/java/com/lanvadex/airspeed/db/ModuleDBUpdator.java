package com.lanvadex.airspeed.db;

/**
 * A module that keeps tables of its own in the server's database (e.g. the telephony module);
 * the server's start and the console's database update collect them.
 */
public interface ModuleDBUpdator
{
}
