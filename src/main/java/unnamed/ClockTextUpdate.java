package unnamed;

final class ClockTextUpdate implements Runnable {
    final ClockTickTask task;
    private final StringBuilder text;

    ClockTextUpdate(ClockTickTask classtask, StringBuilder stringbuilder)
    {
        task = classtask;
        text = stringbuilder;
    }

    public final void run()
    {
        // Checked again on the UI thread because the view may be cleared or hidden after the tick
        // was posted.
        if(task.updater.clockView != null && task.updater.clockView.getVisibility() == 0)
            task.updater.clockView.setText(text);
    }
}
