package com.nordetra.stats;

import android.content.Context;

import com.nordetra.upload.UploadThread;

import java.util.HashMap;

/**
 * Tracks resumed activities on devices below API 14 and drives the upload
 * countdown when one of them is paused.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private boolean started = false;

    private static HashMap<String, Context> contexts;

    private UploadThread timer;

    private ActivityTracker() {
        contexts = new HashMap<String, Context>();
        timer = new UploadThread();
    }

    public static ActivityTracker getInstance() {
        if (instance == null)
            instance = new ActivityTracker();

        return instance;
    }

    /**
     * Only a key that was registered starts the countdown. The thread is started on the first such
     * pause only, because a Thread can be started once; later pauses just set running again.
     */
    public void unregisterContext(String ctx) {
        if (contexts.remove(ctx) != null) {
            timer.running = true;
            if (started == false) {
                timer.start();
            }
            started = true;
        }
    }

    /**
     * Registers a resumed context and resets a running upload countdown.
     *
     * @param ctx activity context
     */
    public void registerContext(String key, Context ctx) {
        // A resumed activity stops a running countdown and sets it back to 15, so a quick
        // pause-then-resume does not trigger the upload.
        contexts.put(key, ctx);
        if (timer.running) {
            timer.countdown = 15;
            timer.running = false;
        }
    }
}
