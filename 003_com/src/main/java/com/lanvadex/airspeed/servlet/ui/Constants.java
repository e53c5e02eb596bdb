/*
 * Holds the shared key string for showing or hiding SKU properties.
 */
package com.lanvadex.airspeed.servlet.ui;

public class Constants {
    /**
     * show/hide SKU properties
     */
    public static String SHOW_SKU_2023 = "show-sku-2023";
}
