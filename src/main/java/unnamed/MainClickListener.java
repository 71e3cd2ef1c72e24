/*
 * Handles a click on the main screen by toggling the bottom scroll view between scrolled down and
 * scrolled up. While delete mode is active, the click does nothing.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.main.ActivityMain;

public final class MainClickListener implements View.OnClickListener {
    final ActivityMain activity;

    public MainClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!ActivityMain.isDeleteMode(this.activity)) {
            // Whether it scrolls up or down depends on the current position, so repeated clicks
            // alternate between the two.
            if (ActivityMain.isBottomScrolledDown(this.activity)) {
                ActivityMain.scrollUpFromMain(this.activity);
            } else {
                ActivityMain.scrollDownFromMain(this.activity);
            }
        }
    }
}
