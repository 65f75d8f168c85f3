/*
 * Job whose only action is to start ConnectService. Returning false from onStartJob ends the job
 * at once, and false from onStopJob asks for no reschedule.
 */
package com.belbenor.livea.muyuchatlive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * 定时唤醒任务，每次执行时重新启动 ConnectService
 */
public class WakeupService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(getApplicationContext(), ConnectService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
