/*
 * Passes a finished message load to ActivityConversation.updateMessages, together with the scroll
 * choice fixed when the callback was built, so each load request carries its own scroll setting.
 */
package unnamed;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

import java.util.ArrayList;

public final class ConversationLoadCallback implements MessagesCallback
{
	final ActivityConversation activity;
	private final boolean scrollDown;
	
	public ConversationLoadCallback(ActivityConversation conversation, boolean scrollDown)
	{
		activity = conversation;
		this.scrollDown = scrollDown;
	}
	
	@Override
	public final void onMessagesLoaded(int count, ArrayList messages)
	{
		ActivityConversation.updateMessages(activity, count, messages, scrollDown);
	}
}
