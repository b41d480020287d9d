/*
 * A static-only holder that hands out RxJava's io scheduler; its private constructor stops
 * instances from being made.
 */
package concurrency.schedulers;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The scheduler on which the Retrofit RxJava call adapters subscribe their calls.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    /** Network calls run on the I/O thread pool. */
    public static Scheduler getScheduler() {
        return Schedulers.io();
    }
}
