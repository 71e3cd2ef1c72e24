package unnamed;

import android.app.Activity;
import android.widget.TextView;

/**
 * A single instance per process. Its constructor starts the clock thread, which ends once stop()
 * clears bRunning; stop() also drops the instance, so the next getInstance starts a new clock.
 */
public final class ClockUpdater
{
    volatile boolean bRunning;
    private static ClockUpdater instance = null;
    TextView clockView;

    private ClockUpdater()
    {
        bRunning = true;
        clockView = null;
    }

    private ClockUpdater(Activity activity)
    {
        bRunning = true;
        clockView = null;
        Thread thread = new Thread(new ClockTickTask(this, activity));
        // Priority 4 is just below Thread.NORM_PRIORITY (5), so ticking yields to normal work.
        thread.setPriority(4);
        thread.start();
    }

    /**
     * The activity passed on later calls is ignored, and the thread keeps the first activity for
     * its whole life.
     */
    public static ClockUpdater getInstance(Activity activity)
    {
        if (instance == null)
            instance = new ClockUpdater(activity);
        return instance;
    }

    public final void stop()
    {
        bRunning = false;
        if (instance == this)
            instance = null;
    }

    public final void setClockView(TextView view)
    {
        clockView = view;
    }

    public final void clearClockView()
    {
        clockView = null;
    }
}
