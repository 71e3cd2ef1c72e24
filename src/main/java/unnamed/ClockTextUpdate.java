/*
 * Sets a prepared time string on the clock view from the UI thread, checking again that the view
 * is set and visible, because it can be cleared or hidden after the text was built.
 */
package unnamed;

import android.view.View;

final class ClockTextUpdate implements Runnable {
    final ClockTickTask task;
    private final StringBuilder text;

    ClockTextUpdate(ClockTickTask task, StringBuilder text)
    {
        this.task = task;
        this.text = text;
    }

    public final void run()
    {
        if(task.updater.clockView != null && task.updater.clockView.getVisibility() == View.VISIBLE)
            task.updater.clockView.setText(text);
    }
}
