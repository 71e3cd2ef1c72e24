/*
 * Refreshes the message list, then selects a row derived from the total message count and the
 * activity's message limit.
 */
package unnamed;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

final class ScrollToPositionTask implements Runnable
{
    final ConversationViewUpdateTask task;
    private final int count;
    ScrollToPositionTask(ConversationViewUpdateTask task, int count) {
        
    	this.task = task;
    	this.count = count;
    }

    public final void run() {
        task.activity.getMessageAdapter(task.activity).notifyDataSetChanged();
        // A count above the limit selects row 50. Otherwise the row is count minus limit plus 50,
        // so count 30 with limit 50 selects row 30.
        if(task.activity.getMessageLimit(task.activity) < count)
            task.activity.getMessageListView(task.activity).setSelection(50);
        else
        {
            task.activity.getMessageListView(task.activity).setSelection((count - task.activity.getMessageLimit(task.activity)) + 50);
        }
    }
}
