/*
 * Runs the delete confirmed in the conversation's delete layout. When the activity's stored pair
 * passes the check, delete type 0 removes one message from the thread and reloads the list, and
 * type 1 removes the whole thread and closes the activity. Otherwise a donate message is shown and
 * the layout is hidden.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class DeleteConversationClickListener implements OnClickListener {
    final ActivityConversation activity;

    public DeleteConversationClickListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
    	// The check passes only when the style-names array exists and hashWithSalt of element 0
    	// equals element 1.
    	if ((ActivityConversation.getStyleNames(activity) != null) && ThemeSettings.hashWithSalt(ActivityConversation.getStyleNames(activity)[0]).equals(ActivityConversation.getStyleNames(activity)[1])) {
	    	// Delete types other than 0 and 1 match no case and leave the layout as it is.
	    	switch (ActivityConversation.getDeleteType(activity)) {
	    	case 0:
	    		// The selection "_id = n" limits the delete to the message whose id is the stored
	    		// delete position within this thread.
	    		activity.getContentResolver().delete(Uri.parse("content://sms/conversations/" + ActivityConversation.getSmsData(activity).threadId), "_id = " + ActivityConversation.getDeletePosition(activity), null);
	    		ActivityConversation.hideDeleteLayoutFrom(activity);
	    		ActivityConversation.reloadMessages(activity);
	    		break;
	    		
	    	case 1:
	    		ActivityConversation.setDeleteLayoutShown(activity);
	    		// A null selection deletes every message in the thread, after which the activity
	    		// finishes.
	    		activity.getContentResolver().delete(Uri.parse("content://sms/conversations/" + ActivityConversation.getSmsData(activity).threadId), null, null);
	    		activity.finish();
	    		break;
	    		
	    	}
    	} else {
	        ThemeSettings.showDonateMessage(activity);
	        ActivityConversation.hideDeleteLayoutFrom(activity);
    	}
    }
}
