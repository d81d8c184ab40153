/*
 * Restores the app database by copying a backup named contentbackup.db from the public Downloads
 * directory over customdatacapture.db in the app's databases directory. The constructor works out
 * both paths. createDataBase checks that the backup exists and then copies it byte for byte,
 * replacing the whole target file.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseRestorer {
    private static String TAG = "DB Restore";

    /**
     * This field is static, so every constructor call resets it and all instances share it.
     */
    private static String DB_PATH = "";
    private static String DB_NAME ="customdatacapture.db";
    private String SourceDB = "";
    private SQLiteDatabase mDataBase;
    private final Context mContext;

    public DatabaseRestorer(Context c) {

        SourceDB = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/contentbackup.db";

        // API 17 and above take the data directory from ApplicationInfo; older versions build the
        // path from the package name.
        if(Build.VERSION.SDK_INT >= 17)
        {
            DB_PATH = c.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            DB_PATH = "/data/data/" + c.getPackageName() + "/databases/";
        }
        this.mContext = c;
    }

    /**
     * With no backup this only logs and returns, leaving the current database untouched; a failed
     * copy is logged and rethrown as an Error, which is unchecked and is not an IOException.
     */
    public void createDataBase() throws IOException
    {
        boolean dbExist = checkDataBase();
        if(dbExist)
        {
            // backup found - overwrite the app database with it
            try
            {
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException e)
            {
                Log.e(TAG,"ErrorCopyingDataBase");
                Log.e(TAG,e.getMessage());
                throw new Error("ErrorCopyingDataBase");
            }
        } else
            {
            Log.e(TAG,this.SourceDB);
            Log.e(TAG,"Db not found to copy");
        }
    }

    private boolean checkDataBase()
    {
        File dbFile = new File(SourceDB);
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException
    {
        InputStream mInput = new FileInputStream(SourceDB);
        try
        {
            String outFileName = DB_PATH + DB_NAME;
            // Passing false opens the target for overwrite and truncates it, so no old bytes
            // remain past the copied length; the databases directory must already exist.
            OutputStream mOutput = new FileOutputStream(outFileName,false);
            try
            {
                byte[] mBuffer = new byte[1024];
                int mLength;
                // Copies in 1 KB chunks until read returns -1 at end of file; e.g. a 2500-byte
                // backup takes reads of 1024, 1024 and 452 bytes.
                while ((mLength = mInput.read(mBuffer)) > 0)
                {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
            } finally
            {
                // The nested finally blocks close the output and then the input even when a read
                // or write throws.
                mOutput.close();
            }
        } finally
        {
            mInput.close();
        }
    }
}
