package solrafen.frameworks.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.EventListenerList;

/**
 * ThreadInvoker implementation that dispatches posted events to its listeners
 * on its own thread. Call stopDispatching() to stop accepting new events and
 * let the thread end once the queued events are processed.
 */
public class Dispatcher extends Thread implements ThreadInvoker {

    private static final String RUNNABLE_EVENT = "Runnable Event";

    /** The queue of Runnables */
    private LinkedBlockingQueue<DispatchEvent> eventQueue;

    /** Flag used to stop the dispatching thread */
    private AtomicBoolean isStop;

    /** The list of listeners that have registered for events from this class. */
    private EventListenerList listeners;

    /**
     * Constructor
     */
    public Dispatcher() {
        // The thread is named after this class and is not started here; start() must be called
        // before events are processed.
        super(Dispatcher.class.getName());
        
        eventQueue = new LinkedBlockingQueue<DispatchEvent>();
        isStop = new AtomicBoolean(false);
        listeners = new EventListenerList();

        // Registered first, so notified last: listeners added later see every event, runnables
        // included, and can mark it handled before it runs.
        addListener(new DispatchEventListener() {
            
            @Override
            public void handleEvent(DispatchEvent event) {
                // Types are compared by reference, so only events carrying this very constant, as
                // invokeLater posts them, are run here.
                if (event.getType() == RUNNABLE_EVENT) {
                    ((Runnable) event.getSource()).run();
                    event.setHandled(true);
                }
            }
            
        });
    }

    /**
     * Add specified listener.
     * 
     * @param listener to add
     */
    public void addListener(DispatchEventListener listener) {
        listeners.add(DispatchEventListener.class, listener);
    }
    
    @Override
    public void invokeLater(Runnable runnable) {
        postEvent(new DispatchEvent(RUNNABLE_EVENT, runnable));
    }

    /**
     * Notify listener of specified event.
     * 
     * @param e event to notify listeners about
     */
    void notifyListeners(DispatchEvent e) {
        // EventListenerList stores class and listener in alternating slots, hence the step of 2
        // and the listener at i + 1.
        Object[] aListeners = listeners.getListenerList();

        // Notify listeners, last registered first, until one handles the event.
        for (int i = aListeners.length - 2; i >= 0; i -= 2) {
            ((DispatchEventListener) aListeners[i + 1]).handleEvent(e);
            if (e.isHandled()) {
                return;
            }
        }
    }
    
    /**
     * Post event.
     * 
     * @param e event to post
     */
    public void postEvent(DispatchEvent e) {
        // Once stopDispatching has been called, events are dropped silently. An interrupt during
        // put is remembered, the put is retried, and the interrupt is restored before returning.
        boolean interrupted = false;
        while (true) {
            try {
                if (isStop.get()) {
                    break;
                }
                eventQueue.put(e);
                break;
            } catch (InterruptedException e1) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Remove specified listener.
     * 
     * @param listener to remove
     */
    public void removeListener(DispatchEventListener listener) {
        listeners.remove(DispatchEventListener.class, listener);
    }

    @Override
    public void run() {
        // Keep going while events are queued or dispatching has not been stopped
        while (!(eventQueue.size() <= 0 && isStop.get())) {
            // stopDispatching interrupts a thread blocked in take(), so the condition is rechecked.
            // A RuntimeException from a listener goes to the uncaught exception handler, and the
            // thread goes on with the next event.
            try {
                notifyListeners(eventQueue.take());
            } catch (InterruptedException e) {
                // Ignored; the loop condition decides whether to continue
            } catch (RuntimeException e) {
                getUncaughtExceptionHandler().uncaughtException(this, e);
            }
        }
    }

    public void stopDispatching() {
        // Events already queued are still delivered before run returns; the interrupt wakes an
        // idle thread waiting in take().
        isStop.set(true);
        interrupt();
    }
    
}
