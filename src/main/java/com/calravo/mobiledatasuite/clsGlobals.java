/*
 * Process-wide flags that record whether a data upload and a subject-data upload are in progress,
 * set and read through static accessors.
 */
package com.calravo.mobiledatasuite;

public class clsGlobals
{
    /**
     * Both flags start false whenever the process starts and are not persisted.
     */
    private static boolean bUploadingData = false;
    private static boolean bUploadingSubjectData = false;

    public static void SetUploadingDataStatus(boolean bStatus)
    {
        bUploadingData = bStatus;
    }

    public static void SetUploadingDataSubjectStatus(boolean bStatus)
    {
        bUploadingSubjectData = bStatus;
    }

    public static boolean GetUploadingDataStatus()
    {
        return bUploadingData;
    }

    public static boolean GetUploadingDataSubjectStatus()
    {
        return bUploadingSubjectData;
    }

}
