package com.batmobi.impl;

/**
 * A plain stand-in for a class of the ad SDK, which this build has no ads from: its one field
 * stays null.
 */
public class h_2 {
    public static Object my;
}
