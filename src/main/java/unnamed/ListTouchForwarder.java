/*
 * Forwards touches to the main activity's list view after shifting their vertical position, so a
 * gesture on the bottom scroll view moves the list. The touch is always consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elrenia.messaging.ui.main.ActivityMain;

public final class ListTouchForwarder implements View.OnTouchListener {
    final ActivityMain activity;

    public ListTouchForwarder(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ListView list = this.activity.getListView();
        // The y shift is the bottom scroll view's top minus the list's top. With tops 800 and 100,
        // a touch at y=20 becomes 720. The shift changes the event passed in rather than a copy.
        event.setLocation(event.getX(), event.getY()
                + ActivityMain.getBottomScrollView(this.activity).getTop()
                - list.getTop());
        list.onTouchEvent(event);
        // Returning true keeps the touched view and its parents from also handling the event.
        return true;
    }
}
