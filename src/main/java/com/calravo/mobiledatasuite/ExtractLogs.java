package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes this process's logcat lines to a dated file in the public Downloads folder, then clears
 * the log buffer.
 */
public class ExtractLogs {

    public ExtractLogs() {
    }

    public File extractLogToFileAndWeb(Context _context) {

        //Save log to the public Downloads folder
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // One file per day. A second call on the same day deletes and rewrites it.
        String fileName = "customdatacapture"+sdf.format(date)+"appLog.log";

        File logFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        //Delete log if already exists
        if (logFile.exists())
            logFile.delete();
        try {
            int PID =android.os.Process.myPid();
            // -d dumps the current buffer and exits, so readLine reaches end of stream.
            String command="logcat -d threadtime *:*";
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            //Keep only the lines of this process
            StringBuilder log = new StringBuilder();
            String line = "";
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // This is a plain substring match on the PID, so any line containing those digits
                    // anywhere is kept.
                    if(line!=null && line.contains(String.valueOf(PID))) {
                        log.append((line));
                        log.append("\n");
                    }
                }
            } finally {
                bufferedReader.close();
                process.destroy();
            }

            FileWriter writer = new FileWriter(logFile);
            try {
                writer.write(log.toString());
            } finally {
                writer.close();
            }

        } catch (IOException e) {
            Log.e("LogOutput", e.getMessage());
            Toast.makeText(_context, e.toString(), Toast.LENGTH_SHORT).show();
        }

        //Clear log after collecting it
        try {
            // This runs even if reading or writing failed, in which case those log lines are lost.
            String command="logcat -c";
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            Log.e("LogOutput", e.getMessage());
            Toast.makeText(_context, e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The file may not exist if the dump or the write failed.
        return logFile;

    }
}
