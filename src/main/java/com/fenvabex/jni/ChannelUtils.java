package com.fenvabex.jni;

/**
 * Values the game engine reads about the device.
 */
public final class ChannelUtils {
    /** Whether the screen has a notch; set by AppActivity. */
    public static boolean isNotchScreen;
    /** The notch's bounds as "left,top,right,bottom"; set by AppActivity. */
    public static String notchProperties = "";
}
