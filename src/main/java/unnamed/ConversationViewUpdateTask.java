/*
 * Refreshes the conversation screen after a load, given the total message count. It toggles the
 * load more button, shows either the empty text or the list, then refreshes the adapter, either
 * directly or through a posted ScrollToPositionTask that also scrolls.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ConversationViewUpdateTask implements Runnable   {
    final ActivityConversation activity;
    private final int count;
    private final boolean scroll;
    public ConversationViewUpdateTask(ActivityConversation activity, int count, boolean scroll) {
        this.activity = activity;
        this.count = count;
        this.scroll = scroll;
    }

    public final void run() {
        // The button shows only when more messages exist than the current limit.
        if(count > activity.getMessageLimit(activity))
            activity.getLoadMoreButton(activity).setVisibility(View.VISIBLE);
        else
            activity.getLoadMoreButton(activity).setVisibility(View.GONE);
        // An empty adapter makes the list layout and the no messages text visible without any
        // animation.
        if(activity.getMessageAdapter(activity).getCount() == 0)
        {
        	activity.getListLayout(activity).setVisibility(View.VISIBLE);
        	activity.getEmptyText(activity).setVisibility(View.VISIBLE);
            activity.getEmptyText(activity).setText(activity.getString(R.string.no_messages));
        } else
        {
        	activity.getEmptyText(activity).setVisibility(View.GONE);
            // The slide in runs only when the layout goes from hidden to visible, so later
            // refreshes do not replay it. It lasts 500 ms, starts after 300 ms and decelerates
            // with factor 3.
            if(activity.getListLayout(activity).getVisibility() != View.VISIBLE)
            {
            	activity.getListLayout(activity).setVisibility(View.VISIBLE);
                DecelerateInterpolator interpolator = new DecelerateInterpolator(3F);
                Animation animationLayout = AnimationUtils.loadAnimation(activity.getApplicationContext()  , R.anim.slide_in_bottom_top);
                animationLayout.setDuration(500L);
                animationLayout.setStartOffset(300L);
                animationLayout.setInterpolator(interpolator);
                activity.getListLayout(activity).startAnimation(animationLayout);
            }
        }
        // The posted task calls notifyDataSetChanged itself, so exactly one branch refreshes the
        // adapter; posting runs the scroll later from the view's message queue.
        if(scroll)
            activity.getMessageListView(activity).post(new ScrollToPositionTask(this, count));
        else
            activity.getMessageAdapter(activity).notifyDataSetChanged();
    }
}
