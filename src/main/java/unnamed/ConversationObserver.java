/*
 * Reloads the conversation's messages whenever the observed content changes.
 */
package unnamed;

import android.database.ContentObserver;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ConversationObserver extends ContentObserver
{
	final ActivityConversation activity;
	
	public ConversationObserver(ActivityConversation conversation)
	{
		// With no Handler, onChange is called directly on the thread that delivers the
		// notification rather than posted to a looper.
		super(null);
		activity = conversation;
	}
	public final void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		ActivityConversation.reloadMessages(activity);
	}
}
