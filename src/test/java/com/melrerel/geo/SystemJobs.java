// Test stand-in of the system JobScheduler running JobIntentService work, which Robolectric drops; test code, not the SDK.
package com.melrerel.geo;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the system's JobScheduler does for JobIntentService work and Robolectric does not: it keeps
 * each enqueued work item (Robolectric's JobScheduler drops them) and runs it in the job's service
 * on a background thread, as the service's JobServiceEngine does.
 */
public final class SystemJobs {

    /** One enqueued work item: the job's service and the intent it gets. */
    public static final class Work {
        public final JobInfo job;
        public final Intent intent;

        Work(JobInfo job, Intent intent) {
            this.job = job;
            this.intent = intent;
        }
    }

    public static final List<Work> enqueued = new CopyOnWriteArrayList<>();

    private SystemJobs() {
    }

    /** Runs and removes every enqueued work item, oldest first; returns them. */
    public static List<Work> runAll() throws Exception {
        List<Work> ran = new ArrayList<>();
        while (!enqueued.isEmpty()) {
            Work work = enqueued.remove(0);
            run(work);
            ran.add(work);
        }
        return ran;
    }

    @SuppressWarnings("unchecked")
    private static void run(Work work) throws Exception {
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(work.job.getService().getClassName());
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass).create();
        Method onHandleWork = findOnHandleWork(serviceClass);
        onHandleWork.setAccessible(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(controller.get(), work.intent);
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "JobIntentService work");
        worker.start();
        worker.join(20000);
        controller.destroy();
        if (failure.get() != null) throw new AssertionError("job failed", failure.get());
    }

    private static Method findOnHandleWork(Class<?> c) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        throw new NoSuchMethodException("onHandleWork in " + c);
    }

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobSchedulerKeepingWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            enqueued.add(new Work(job, work.getIntent()));
            return super.enqueue(job, work);
        }
    }
}
