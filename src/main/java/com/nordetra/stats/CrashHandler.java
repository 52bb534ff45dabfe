/*
 * Records each uncaught exception as an entry in the report, writes the full current report to
 * local storage and then passes the exception to whichever default handler was installed before.
 * init must run first. It stores the application context used to build the report, and it installs
 * the one shared instance as the default handler for the process.
 */
package com.nordetra.stats;

import android.content.Context;

import com.nordetra.session.SessionInfo;
import com.nordetra.upload.DataUploader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Adds the exception to the shared report, then builds the whole report with reset so it can
     * be saved locally before the process ends. Build or save failures are only printed, and the
     * method returns true either way.
     */
    private boolean recordException(Throwable ex) {
        ex.printStackTrace();

        SessionInfo exception = new SessionInfo();
        // SessionInfo's fields are reused here: account holds the fixed name, token holds the
        // crash time in milliseconds and secret holds the stack trace. ReportBuffer writes them as
        // name, ts and reason.
        exception.setAccount("exception");
        exception.setToken(String.valueOf(System.currentTimeMillis()));
        exception.setSecret(stackTraceOf(ex));

        StatisticsAgent.addException(exception);
        JSONObject report;
        try {
            report = new JSONObject(DataCollector.getInstance(context).buildReport(true));
            if (report != null)
                DataUploader.saveLog(report);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Each throwable in the cause chain is printed in turn, one after another, into a single
     * string.
     */
    private String stackTraceOf(Throwable ex) {
        String stacktrace = null;
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw);

        for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
            cause.printStackTrace(writer);
        }

        stacktrace = sw.toString();
        writer.close();

        return stacktrace;
    }

    public void init(Context ctx) {
        this.context = ctx.getApplicationContext();
        // The previous handler is kept and called after recording, so the platform's usual crash
        // handling still runs. When the app starts again in the same process, the previous handler
        // is this one: chaining to itself would never end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        recordException(ex);
        // Null when no handler was installed before init, in which case handling ends once the
        // report is saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
