/*
 * Packs a message id, up to four text fields and a creation timestamp into a PersistableBundle. It
 * then schedules a JobScheduler job for MessageJobService that needs any network. Before that, a
 * message filter stored as a global on ApplicationWithData can suppress ids.
 */
package com.ixlevik.messaging;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.ixlevik.connectbot.ApplicationWithData;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns each message into a one-shot MessageJobService job that runs once a network is there.
 */
public class MessagingHelper {
    private static final String TAG = MessagingHelper.class.getSimpleName();
    /**
     * Job ids count up from 1 per process and start again at 1 after a restart. Scheduling with an
     * id that is already pending replaces that job.
     */
    private static final AtomicInteger nextJobId = new AtomicInteger(1);

    /**
     * The fields become message, param1, param2 and param3 in that order; missing ones are "".
     * Nothing is sent when the message filter loaded by ApplicationWithData holds the id.
     */
    public static void sendMessage(Context context, int id, String... fields) {
        Context app = context.getApplicationContext();
        if (app instanceof ApplicationWithData) {
            Object filter = ((ApplicationWithData) app).getGlobal("message_filter");
            // The filter is used only when it is a Collection. id is boxed to Integer for
            // contains, so the filter must hold Integers, as the deserialized queue in the test
            // does.
            if (filter instanceof Collection && ((Collection<?>) filter).contains(id)) {
                Log.d(TAG, String.format("Message %d filtered", id));
                return;
            }
        }

        String[] names = {"message", "param1", "param2", "param3"};
        PersistableBundle extras = new PersistableBundle();
        // Local time in the default zone, taken when the message is created rather than when the
        // job runs.
        extras.putString("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        extras.putInt("messageId", id);
        for (int i = 0; i < names.length; i++) {
            // Fields beyond the fourth are dropped, and a null field is stored as null.
            extras.putString(names[i], i < fields.length ? fields[i] : "");
        }

        JobInfo job = new JobInfo.Builder(nextJobId.getAndIncrement(), new ComponentName(context, MessageJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    /**
     * A scan carries the scanned data as the message and the nickname as param1.
     */
    public static void sendScanMessage(Context context, int id, String data, String nickname) {
        sendMessage(context, id, data, nickname);
    }
}
