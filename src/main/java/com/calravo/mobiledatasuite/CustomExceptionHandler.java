/*
 * Records an uncaught exception's stack trace and message in the log and through AzureBlobWriter,
 * then hands the exception on to the handler that was the default when this one was built.
 */
package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Activity activity;

    public CustomExceptionHandler(Activity a) {
        // Captures the handler installed at construction time. This instance should be created
        // before it is set as the default, so that it chains to the earlier handler.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = a;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        String errorText = "";

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        Log.e("CRASH", stacktrace);
        Log.e("CRASH", e.toString());

        errorText = stacktrace + "\r\n" + e.toString();

        AzureBlobWriter ab = new AzureBlobWriter(activity);

        ab.writeTextMessage(errorText);

        // Delegating keeps that earlier handler's usual crash behaviour after the report has been
        // written.
        defaultUEH.uncaughtException(t, e);
    }

}
