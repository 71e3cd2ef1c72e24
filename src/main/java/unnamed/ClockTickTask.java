/*
 * Runs the clock's background loop. About once a second, while the updater's volatile running flag
 * stays set, it builds an hour:minute string from the current time and posts it to the UI thread
 * as a ClockTextUpdate. The clock24 preference is read on every tick, so a format change shows
 * within a second.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Calendar;

final class ClockTickTask implements Runnable
{
    final ClockUpdater updater;
    private Activity activity;
    private SharedPreferences sp;

    public ClockTickTask(ClockUpdater clockupdater, Activity activity)
    {
        updater = clockupdater;
        this.activity = activity;
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public final void run()
    {
        while (updater.bRunning)
        {
            String suffix = "";
            // No text is built while the view is hidden or detached.
            if (updater.clockView != null && updater.clockView.getVisibility() == View.VISIBLE)
            {
                Calendar calendar = Calendar.getInstance();
                int minute = calendar.get(Calendar.MINUTE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                StringBuilder stringbuilder = new StringBuilder();
                // clock24 defaults to true. In 12 hour mode, 13 becomes 1 with "p", 12 stays 12
                // with "p", and 0 becomes 12 with "a".
                if(!sp.getBoolean("clock24", true))
                    if(hour >= 12)
                    {
                        suffix = "p";
                        if(hour > 12)
                            hour -= 12;
                    } else
                    {
                        suffix = "a";
                        if(hour == 0)
                            hour = 12;
                    }

                stringbuilder.append(hour).append(":");
                // Single digit minutes get a leading zero, so 21:05 in 12 hour mode comes out as
                // "9:05p".
                if(minute < 10)
                    stringbuilder.append(0);
                stringbuilder.append(minute).append(suffix);
                activity.runOnUiThread(new ClockTextUpdate(this, stringbuilder));
            }
            try
            {
                // An interrupt only cuts this wait short, and the loop then checks bRunning again.
                Thread.sleep(1000);
            }
            
            catch(InterruptedException e)
            {
            }
        }
    }
}
