package unnamed;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

import java.util.ArrayList;

/**
 * Passes loaded thread recipients and their count to the activity together with the flag given at
 * creation.
 */
public final class ConversationLoadCallback implements MessagesCallback
{
	final ActivityConversation activity;
	private final boolean flag;
	
	public ConversationLoadCallback(ActivityConversation conversation, boolean flag)
	{
		activity = conversation;
		this.flag = flag;
	}
	
	@Override
	public final void onMessagesLoaded(int i, ArrayList arraylist)
	{
		// The flag is fixed per callback, so separate loads needing different flags need separate
		// callbacks.
		ActivityConversation.updateMessages(activity, i, arraylist, flag);
	}
}
