/*
 * Sends one message per scheduled job to a server whose address and port are read from the
 * "settings" preferences, with the message text and parameters taken from the job extras.
 * onStartJob sets jobRunning and starts a new thread, and sendMessage on that thread builds a
 * binary record, sends it and ends the job through jobFinished. The connection is kept as an
 * application-wide global under "LADS-HP-Connection" so later jobs can reuse it. In this file
 * every read or write of that global happens under the lock on the application object, so
 * concurrent jobs send one at a time. An exception drops the cached connection and asks the
 * scheduler to run the job again.
 */
package com.ixlevik.messaging;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.core.net.MessageConnection;
import app.core.util.SystemInfo;

import com.ixlevik.connectbot.ApplicationWithData;
import com.trilead.ssh2.packets.TypesWriter;

import java.util.Locale;

public class MessageJobService extends JobService {
    private static final String TAG = MessageJobService.class.getSimpleName();
    /**
     * Set true when a job starts and cleared by the worker at the end of sendMessage; onStopJob
     * returns it as its reschedule answer.
     */
    boolean jobRunning = false;

    /**
     * Each path through this method ends in exactly one jobFinished call: missing settings or a
     * bad port finish without reschedule, since running again with the same settings would fail
     * the same way.
     */
    private void sendMessage(JobParameters jobParams) {
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        if (prefs == null) {
            Log.d(TAG, "LADS connection is not configured, preferences not found");
            jobFinished(jobParams, false);
            return;
        }

        String ip = prefs.getString("ip", null);
        String strPort = prefs.getString("port", null);

        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(strPort)) {
            Log.d(TAG, "LADS connection is not configured");
            jobFinished(jobParams, false);
            return;
        }

        // Becomes true only in the catch block below.
        boolean needsReschedule = false;
        ApplicationWithData ctx = (ApplicationWithData) getApplicationContext();

        // Bundle getters return null for a missing string key and 0 for a missing int key, so an
        // absent messageId is sent as 0.
        String dateTime = jobParams.getExtras().getString("createTime");
        int messageId = jobParams.getExtras().getInt("messageId");
        String message = jobParams.getExtras().getString("message");
        String param1 = jobParams.getExtras().getString("param1");
        String param2 = jobParams.getExtras().getString("param2");
        String param3 = jobParams.getExtras().getString("param3");

        int port;

        // For example "8080" gives 8080, while "80x" throws NumberFormatException and the job ends
        // without reschedule.
        try {
            port = Integer.parseInt(strPort);
        } catch (Exception e) {
            Log.d(TAG, String.format("LADS port is configured (%s) but not valid", strPort));
            jobFinished(jobParams, false);
            return;
        }

        // Locking the application object keeps two jobs from building or sending on the shared
        // connection at the same time.
        synchronized (ctx) {
            try {
                // reuse the cached connection if there is one
                MessageConnection connection = null;
                if (ctx.containsGlobal("LADS-HP-Connection")) {
                    Log.d(TAG, String.format("LADS connection to %s:%d found", ip, port));
                    connection = (MessageConnection) ctx.getGlobal("LADS-HP-Connection");
                } else {
                    Log.d(TAG, String.format("LADS connection to %s:%d not found", ip, port));
                    // A new connection is cached only after its first successful send.
                    connection = new MessageConnection(ip, port, getApplicationContext());
                    // The secondary port is the configured port plus two, so 5000 gives 5002.
                    connection.setSecondaryPort(port + 2);
                }

                // Without a stored location the three fields are sent as empty strings, keeping
                // the record layout the same.
                String lat = "";
                String lon = "";
                String hacc = "";

                if (ctx.containsGlobal("location_info")) {
                    Location locationInfo = (Location) ctx.getGlobal("location_info");
                    // Locale.US forces a decimal point, so a latitude prints as "52.123456" and
                    // not "52,123456" on devices with a comma locale.
                    lat = String.format(Locale.US, "%.6f", locationInfo.getLatitude());
                    lon = String.format(Locale.US, "%.6f", locationInfo.getLongitude());
                    hacc = String.format(Locale.US, "%.2f", locationInfo.getAccuracy());
                    Log.d(TAG, String.format("Location lat=%s lon=%s hacc=%s", lat, lon, hacc));
                }

                // outer message carries the id, followed by the serialized payload
                TypesWriter msgbldr = new TypesWriter();
                // Outer record: the message id as a 32-bit unsigned value, followed by the inner
                // record's bytes.
                msgbldr.writeUINT32(messageId);

                // The receiver reads these fields by position, so their order and count must not
                // change.
                TypesWriter ptw = new TypesWriter();
                ptw.writeUINT64(100002L);
                ptw.writeString(dateTime);
                ptw.writeString(SystemInfo.describe());
                ptw.writeString(lat);
                ptw.writeString(lon);
                ptw.writeString(hacc);
                ptw.writeString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                ptw.writeString(connection.getClientId());
                ptw.writeString(getPackageName());
                ptw.writeUINT64(29115L);
                ptw.writeString(message);
                ptw.writeString(param1);
                ptw.writeString(param2);
                ptw.writeString(param3);

                // Only the first length() bytes of the inner buffer are appended.
                msgbldr.writeBytes(ptw.getBytes(), 0, ptw.length());
                final long startTime = System.currentTimeMillis();
                Log.d(TAG, "Starting network operations");
                // When send returns false, nothing is cached and the job still finishes without
                // reschedule.
                if (connection.send(msgbldr.getBytes())) {
                    if (!ctx.containsGlobal("LADS-HP-Connection")) {
                        ctx.putGlobal("LADS-HP-Connection", connection);
                        Log.d(TAG, "LADS connection inserted");
                    }
                    final long endTime = System.currentTimeMillis();
                    Log.d(TAG, "Job finished in " + Long.toString(endTime - startTime) + "[ms]");
                }

                Log.d(TAG, "Finished network operations");
            } catch (Exception e) {
                Log.d(TAG, "Exception in job: " + e.getMessage());
                if (ctx.containsGlobal("LADS-HP-Connection")) {
                    ctx.removeGlobal("LADS-HP-Connection");
                    Log.d(TAG, "LADS connection removed on exception");
                }
                needsReschedule = true;
            }
        }

        jobRunning = false;
        jobFinished(jobParams, needsReschedule);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParams) {
        Log.d(TAG, "Job started!");
        jobRunning = true;
        startJobInBackground(jobParams);
        return true;  // the worker may already have cleared jobRunning
    }

    private void startJobInBackground(final JobParameters jobParams) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessage(jobParams);
            }
        });
        thread.start();
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "Job cancelled before being completed.");
        jobFinished(jobParameters, jobRunning);
        return jobRunning;
    }
}
