/*
 * Three compile-time boolean flags; being constants, they are inlined wherever they are read.
 */
package com.tornenex.tracker.utils;

public class DebugUtil {
    public static final boolean sIsUIOnly = false;

    public static final boolean mEnablePrint = true;

    public static final boolean mDumpLog = false;
}
