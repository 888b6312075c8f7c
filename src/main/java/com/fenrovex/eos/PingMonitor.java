/*
 * Watches whether a networked camera can still be reached. start() launches at most one PingWorker
 * on its own thread. In a loop, the worker waits on a stop event and then probes the camera's IPv4
 * address. After any successful probe, five failed probes in a row end the loop, and on the main
 * thread the session is reset and the camera disconnected. stop() signals the stop event and
 * blocks until the worker signals its end event. The events come from one shared registry, and the
 * worker's timing and counters are static, so this state outlives any single worker.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PingMonitor {
    public static final Boolean OPT_LOGDATA_honban = CameraUtils.LOGGING_ENABLED.booleanValue();
    public static PingWorker pingWorker = null;
    public static ImageLinkCamera camera = null;

    public static void start(ImageLinkCamera c) {
        // Stored statically; the worker later uses it on the main thread to disconnect.
        camera = c;

        if (OPT_LOGDATA_honban) {
            String logAddress = camera.ipAddress;
            if (logAddress != null) {
                synchronized (logAddress) {
                }
            }
        }

        ImageLinkCamera target = camera;
        // The address is read under a lock on the address string itself. A null address returns
        // without starting a worker.
        String currentLock = target.ipAddress;
        String current;
        if (currentLock != null) {
            synchronized (currentLock) {
                current = target.ipAddress;
            }
        } else {
            current = null;
        }

        if (current == null) {
            return;
        }

        // A start() while a worker exists only replaces camera; the running worker keeps its
        // original address.
        if (pingWorker == null) {
            PingWorker worker = new PingWorker();
            pingWorker = worker;

            ImageLinkCamera pingTarget = camera;
            String addressLock = pingTarget.ipAddress;
            String address = null;
            if (addressLock != null) {
                synchronized (addressLock) {
                    address = pingTarget.ipAddress;
                }
            }
            worker.handler = new Handler(Looper.getMainLooper());
            // Signals and the failure count left from an earlier run are cleared before the task
            // is queued, so a stop() that follows at once is kept.
            worker.unreachable = false;
            worker.events.getEvent("WaitForPingEvent").signaled = false;
            worker.events.getEvent("WaitForPingEndTask").signaled = false;
            PingWorker.failureCount = 0;
            // The executor runs the single task, and shutdown() lets its thread end when the task
            // finishes without cancelling the task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(worker.new PingTask(address));
            executor.shutdown();
        }
    }

    public static void stop() {
        if(OPT_LOGDATA_honban) {
        }

        PingWorker worker = pingWorker;
        if (worker != null) {
            PingEventRegistry registry = worker.events;
            if (registry != null) {
                // Setting the flag wakes the worker's timed wait, so it exits before its next
                // probe.
                PingEvent stopEvent = registry.getEvent("WaitForPingEvent");
                synchronized (stopEvent.lock) {
                    stopEvent.signaled = true;
                    stopEvent.lock.notifyAll();
                }

                PingEvent event = worker.events.getEvent("WaitForPingEndTask");

                try {
                    // Blocks the caller until the worker signals the end event; the loop guards
                    // against spurious wakeups.
                    synchronized (event.lock) {
                        while (!event.signaled) {
                            event.lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            pingWorker = null;
        }
    }

    public static final class PingEvent
    {
        public final Object lock = new Object();
        public volatile boolean signaled = false;

        public PingEvent()
        {
            // Signaled starts false; only start() and the worker change it afterward.
            this.signaled = false;
        }
    }

    public static final class PingEventRegistry
    {
        /**
         * One registry is shared by every worker, so events keep their signaled state between runs
         * and each start() resets them before pinging.
         */
        public static PingEventRegistry sInstance;
        /**
         * Events keyed by name, such as "WaitForPingEvent" and "WaitForPingEndTask".
         */
        public HashMap<String, PingEvent> events = new HashMap<>();
        public final Object lock = new Object();

        // Returns the event registered under the given name, creating it on first use.
        public final PingEvent getEvent(String name)
        {
            // Lookup and creation happen under one lock, so two threads asking for the same name
            // get the same event.
            synchronized (this.lock)
            {
                PingEvent event = this.events.get(name);
                if (event == null) {
                    event = new PingEvent();
                    this.events.put(name, event);
                }
                return event;
            }
        }
    }

    public static final class PingWorker {
        /**
         * These fields are static, so the wait interval and last result carry over from one worker
         * to the next; start() resets the failure count.
         */
        public static int failureCount;
        /**
         * The wait before the next probe: 2000 ms after a success and 1 ms after a failure, so a
         * failed probe is followed almost at once by another.
         */
        public static int pingTimeoutMs = 2000;
        /**
         * Failures are counted only after some probe has succeeded, and nothing here sets this
         * back to false. If the camera is never reached, failureCount stays 0 and the loop runs
         * until stop().
         */
        public static Boolean lastReachable = Boolean.FALSE;
        public PingEventRegistry events;
        public Handler handler;
        public boolean unreachable;

        public PingWorker() {
            if (PingEventRegistry.sInstance == null) {
                PingEventRegistry.sInstance = new PingEventRegistry();
            }

            this.events = PingEventRegistry.sInstance;
            this.handler = null;
            this.unreachable = false;
        }

        private void pingTask(String[] address) {
            if (OPT_LOGDATA_honban) {
            }

            String addressStr = address[0];
            int ret = failureCount;
            String[] nums = addressStr.split("\\.");
            byte[] ab = {
                    (byte)(Integer.valueOf(nums[0]).intValue() & 255),
                    (byte)(Integer.valueOf(nums[1]).intValue() & 255),
                    (byte)(Integer.valueOf(nums[2]).intValue() & 255),
                    (byte)(Integer.valueOf(nums[3]).intValue() & 255)
            };

            InetAddress dest;
            try {
                dest = InetAddress.getByAddress(ab);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                dest = null;
            }

            if (dest != null) {
                boolean needStop;
                do {
                    long timeout = pingTimeoutMs;
                    PingEvent stopEvent = this.events.getEvent("WaitForPingEvent");
                    boolean stopRequested;
                    try {
                        synchronized (stopEvent.lock) {
                            if (stopEvent.signaled) {
                                stopRequested = true;
                            } else {
                                // A timed wait on the stop event paces the probes, and stop() can
                                // cut it short.
                                stopEvent.lock.wait(timeout);
                                stopRequested = stopEvent.signaled;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt is treated as no stop request, so probing goes on.
                        stopRequested = false;
                    }

                    if (stopRequested) {
                        break;
                    }

                    boolean bReachable;
                    try {
                        // Each probe times out after 2000 ms, and an exception counts as
                        // unreachable.
                        bReachable = dest.isReachable(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bReachable = false;
                    }

                    if (bReachable) {
                        if (OPT_LOGDATA_honban){
                        }
                        failureCount=0;
                        pingTimeoutMs=2000;
                        lastReachable=Boolean.TRUE;
                    } else {
                        if (OPT_LOGDATA_honban){
                        }
                        if (lastReachable) {
                            failureCount++;
                        }
                        pingTimeoutMs=1;
                    }

                    // After a success, five failures in a row reach 5 and end the loop; any
                    // success in between resets the count to 0.
                    if (failureCount>=5) {
                        this.unreachable=true;
                        needStop=true;
                    } else {
                        needStop=false;
                    }
                } while (!needStop);

                // Signaling the end event releases a stop() that is waiting for the worker.
                PingEvent endEvent = this.events.getEvent("WaitForPingEndTask");
                synchronized (endEvent.lock) {
                    endEvent.signaled = true;
                    endEvent.lock.notifyAll();
                }
                if (PingMonitor.pingWorker!=null)
                {
                    PingMonitor.pingWorker=null;
                }
            }
        }

        public final class PingTask implements Runnable {
            public String address;

            public PingTask(String address) {
                this.address = address;
            }

            @Override
            public final void run() {
                // The ping loop runs on the executor thread; the follow-up step is posted to the
                // main looper.
                PingWorker.this.pingTask(new String[]{this.address});
                this.address = null;

                PingWorker.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        PingWorker worker = PingWorker.this;
                        if (OPT_LOGDATA_honban){
                        }

                        // Only a loop that ended from failures resets the session and disconnects;
                        // a loop ended by stop() does neither.
                        if (worker.unreachable) {
                            ImageLinkController.INSTANCE.resetSession();
                            PingMonitor.camera.disconnect();
                        }
                        PingWorker.this.handler = null;
                    }
                });
            }
        }
    }
}
