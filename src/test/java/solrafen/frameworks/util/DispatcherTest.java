/*
 * Runs Dispatcher as its own thread. Listeners added with addListener get each posted event,
 * newest listener first, until one marks it handled. A runnable passed to invokeLater reaches the
 * listeners as a "Runnable Event" and runs on the dispatcher thread only if none of them handles
 * it. After each test, stop ends the thread and waits for it.
 */
package solrafen.frameworks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class DispatcherTest {

    private final Dispatcher dispatcher = new Dispatcher();

    /**
     * Listeners add to this list on the dispatcher thread while the test thread reads it, hence
     * the synchronized wrapper.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stop() throws InterruptedException {
        dispatcher.stopDispatching();
        // The wait is capped at 5 s so that a thread that never ends fails the next check instead
        // of hanging the run.
        dispatcher.join(5000);
        assertFalse(dispatcher.isAlive());
    }

    /** A listener that records what it sees and handles the events of its own type. */
    DispatchEventListener listener(final String pName, final String pHandles) {
        return new DispatchEventListener() {
            @Override
            public void handleEvent(DispatchEvent event) {
                seen.add(pName + ":" + event.getType());
                // An event is handled only when its type equals pHandles; with pHandles null,
                // equals is always false and the listener never handles anything.
                event.setHandled(event.getType().equals(pHandles));
            }
        };
    }

    @Test
    public void postedEventsReachListenersAndRunnablesRunOnTheDispatcherThread() throws Exception {
        dispatcher.start();
        final CountDownLatch done = new CountDownLatch(1);
        final Thread[] ranOn = new Thread[1];
        dispatcher.addListener(listener("a", "hello"));
        dispatcher.postEvent(new DispatchEvent("hello", this));
        dispatcher.invokeLater(new Runnable() {
            @Override
            public void run() {
                ranOn[0] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The runnable saw the dispatcher object itself as the current thread, so it ran on the
        // dispatcher thread.
        assertSame(dispatcher, ranOn[0]);
        // Before it runs, the runnable is offered to the listener as an event of type "Runnable
        // Event".
        assertEquals(Arrays.asList("a:hello", "a:Runnable Event"), seen);
    }

    @Test
    public void newestListenerFirstAndHandledEventStopsTheRest() throws Exception {
        final boolean[] ran = new boolean[1];
        // Trace: "new" sees x first and lets it pass, "old" then handles x; "new" handles the
        // Runnable Event, so "old" never sees it and the runnable never runs.
        dispatcher.addListener(listener("old", "x"));
        dispatcher.addListener(listener("new", "Runnable Event"));
        dispatcher.postEvent(new DispatchEvent("x", this));
        dispatcher.invokeLater(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        // Everything is queued before the thread starts and is still delivered once it runs.
        dispatcher.start();
        stop();
        assertEquals(Arrays.asList("new:x", "old:x", "new:Runnable Event"), seen);
        assertFalse(ran[0]);
    }

    @Test
    public void queuedEventsAreDeliveredBeforeTheThreadEndsAndLaterOnesDropped() throws Exception {
        dispatcher.addListener(listener("a", null));
        for (int i = 0; i < 100; i++) {
            dispatcher.postEvent(new DispatchEvent("e" + i, this));
        }
        dispatcher.start();
        // The 100 events queued before start are all delivered, in order, before the thread ends.
        stop();
        assertEquals(100, seen.size());
        assertEquals("a:e99", seen.get(99));
        // Once the thread has ended, a new event reaches no listener.
        dispatcher.postEvent(new DispatchEvent("late", this));
        assertEquals(100, seen.size());
    }

    @Test
    public void aThrowingRunnableIsReportedAndLaterEventsStillRun() throws Exception {
        final List<Throwable> reported = Collections.synchronizedList(new ArrayList<Throwable>());
        // An exception thrown by a runnable is expected to reach this handler.
        dispatcher.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                reported.add(e);
            }
        });
        final CountDownLatch done = new CountDownLatch(1);
        dispatcher.start();
        dispatcher.invokeLater(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        dispatcher.invokeLater(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The second runnable counting down shows the dispatcher kept running after the first one
        // threw.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("boom", reported.get(0).getMessage());
    }

    @Test
    public void idleDispatcherEndsOnStop() throws Exception {
        dispatcher.start();
        // With no events the thread stays alive; stop must still end it.
        Thread.sleep(100);
        assertTrue(dispatcher.isAlive());
        stop();
    }

}
