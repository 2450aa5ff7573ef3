/*
 * Base for loaders that fill an ICache: subclasses supply the cache and the load operations, and
 * start schedules loadModified repeatedly on a background timer, first after delay milliseconds
 * and then every period milliseconds.
 */
package com.melnelor.bdf.base.cache;

import com.melnelor.bdf.util.log.Loggers;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CacheLoader {

    /**
     * 60*30*1000 = 1,800,000 ms, i.e. 30 minutes; period uses the same default.
     */
    private long delay = 60*30*1000;
    private long period = 60*30*1000;


    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public abstract ICache getCache();

    public abstract void setCache(ICache cache);

    public abstract void loadNew(Object context);

    public abstract void loadAll();

    public abstract void loadModified();

    public void start()
    {
        // A daemon timer does not keep the JVM alive; each call to start creates another timer, so
        // calling it twice doubles the reloads.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    loadModified();
                } catch (RuntimeException e) {
                    Loggers.error(CacheLoader.this, e);
                }
            }
        }, delay, period);
    }
}
