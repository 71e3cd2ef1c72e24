/*
 * Relays touches from the bottom overlay to the message list and, inside the entry row's band, to
 * the compose field, so the content behind the overlay still responds. The same MotionEvent is
 * moved and passed on twice, first to the list and then to the input.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ListTouchForwardListener implements OnTouchListener {
    final ActivityConversation activity;
    
    public ListTouchForwardListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    // Forwards the touch to the list and, inside the entry row, also to the input field.
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        float y = event.getY();
        
        // Maps y into the list's coordinates as the bottom scroll view's top plus y, minus the
        // title's height; x is kept.
        event.setLocation(event.getX(), ActivityConversation.getBottomScrollView(activity).getTop() + y - ActivityConversation.getTitleText(activity).getHeight());
        ActivityConversation.getMessageListView(activity).onTouchEvent(event);
        // Example: a 1000 px view and a 100 px dimension give dummyRowSize 900, and with an 80 px
        // entry row the band is y 20 to 100, so a touch at y 50 reaches the input at y 30.
        float dummyRowSize = ActivityConversation.getBottomScrollView(activity).getHeight() - activity.getResources().getDimension(R.dimen.conversation_bottom_dummy_row_size);
            
        if ((y > ActivityConversation.getBottomScrollView(activity).getHeight() - ActivityConversation.getEntryText(activity).getHeight() - dummyRowSize)
            && (y < ActivityConversation.getBottomScrollView(activity).getHeight() - dummyRowSize)) {
                // Shifts x left by the width the input lacks against the scroll view, and y up to
                // the band's top; event x here still equals the original x.
                event.setLocation(event.getX() - (ActivityConversation.getBottomScrollView(activity).getWidth() - ActivityConversation.getInputText(activity).getWidth()), y - (ActivityConversation.getBottomScrollView(activity).getHeight() - ActivityConversation.getEntryText(activity).getHeight() - dummyRowSize));
            ActivityConversation.getInputText(activity).onTouchEvent(event);
        }
            
        // Returning true claims every touch for this view.
        return true;
    }
}
