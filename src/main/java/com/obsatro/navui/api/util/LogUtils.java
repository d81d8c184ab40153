package com.obsatro.navui.api.util;

import android.annotation.SuppressLint;

import java.io.File;

/**
 * Helpers to switch the flags of {@link Log}.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * The leading slash does not make this absolute, because new File(parent, child) joins the
     * two. Under getDataFilesDir() it resolves to /mnt/sdcard/ttndata/files/NavAppLogEnable.
     */
    private static final String LOG_ENABLE_DIR = "/NavAppLogEnable/"; //$NON-NLS-1$

    /**
     * Enables a log field when a file named "ClassName.fieldName" exists in the given directory.
     * @param logClass the class
     * @param fieldName field name
     * @param logDirWrapper the directory to look in
     */
    public static void enableLogFromFilePresence(final Class<?> logClass, final String fieldName, final File logDirWrapper){
        // For Log and field "V" the marker file is named "Log.V". Its contents are ignored; only
        // its existence counts.
        File logFile = new File(logDirWrapper, logClass.getSimpleName() + "." + fieldName); //$NON-NLS-1$
        if (logFile.exists()) {
            try{
                // The null target works only for static fields, and getDeclaredField does not see
                // inherited ones. This only ever switches a flag on; a missing file leaves the
                // current value, so a default of true cannot be cleared this way.
                logClass.getDeclaredField(fieldName).setBoolean(null, true);
            } catch (NoSuchFieldException e) {
                // Error output is guarded by Log.E because Log.e reports an invalid use when E is
                // off.
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: " + logClass.getSimpleName() //$NON-NLS-1$
                            + ". Field does not exist."); //$NON-NLS-1$
                }
            } catch (IllegalAccessException e) {
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: " + logClass.getSimpleName() //$NON-NLS-1$
                            + ". Field cannot be modified due to IllegalAccessException."); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Set log field true or false
     * @param fieldName field name
     * @param value boolean value
     */
    public static void enableLog(String fieldName, boolean value){
        try {
            // Unlike the file check, this can also switch a flag off. Setting D here does not
            // change MSC, which copied D only once when the class was initialised.
            Log.class.getDeclaredField(fieldName).setBoolean(null, value);
        } catch (NoSuchFieldException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: " + Log.class.getSimpleName() //$NON-NLS-1$
                        + ". Field does not exist."); //$NON-NLS-1$
            }
        } catch (IllegalAccessException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: " + Log.class.getSimpleName() //$NON-NLS-1$
                        + ". Field cannot be modified due to IllegalAccessException."); //$NON-NLS-1$
            }
        }
    }
    /**
     * Check if log field is enabled
     * @param fieldName the field
     * @return true if the log is enabled
     */
    public static boolean logEnabled(String fieldName){
        try {
            // Unknown or inaccessible names fall through to the false below, so they read the same
            // as a disabled flag.
            return Log.class.getDeclaredField(fieldName).getBoolean(null);
        } catch (NoSuchFieldException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: " + Log.class.getSimpleName() //$NON-NLS-1$
                        + ". Field does not exist."); //$NON-NLS-1$
            }
        } catch (IllegalAccessException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: " + Log.class.getSimpleName() //$NON-NLS-1$
                        + ". Field cannot be modified due to IllegalAccessException."); //$NON-NLS-1$
            }
        }
        return false;
    }


    /**
     * Setup logs at startup according to the contents of the log directory.
     */
    public static void setupLogs() {
        final File dirWrapper = new File(getDataFilesDir(), LOG_ENABLE_DIR);
        if (dirWrapper != null) {
            enableLogFromFilePresence(Log.class, "V", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "P", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "MEM", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "ENTRY", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "EXIT", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "INVALID_LOG_EXCEPTION", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "JSON", dirWrapper); //$NON-NLS-1$
            enableLogFromFilePresence(Log.class, "REFLECTION_VERBOSE", dirWrapper); //$NON-NLS-1$
        }
    }

    /**
     * Returns files directory.
     *
     * @return the path of the files directory
     */
    @SuppressLint("SdCardPath")
    private static String getDataFilesDir() {
        return "/mnt/sdcard/ttndata/files/"; // $NON-NLS-1$
    }
}
