/*
 * Holds the SKU 2023 migration step count as a mutable static int set to 4.
 */
package com.lanvadex.breeze.account;

public class MigrationConstants {
	public static int SKU23_MIGRATION_NUM_STEPS = 4;
}
