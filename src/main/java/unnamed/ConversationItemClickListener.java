package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

/**
 * Adds the tapped suggestion as a recipient built from the row's first two text views.
 */
public final class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityConversation activity;

	public ConversationItemClickListener(ActivityConversation activityconversation) {
		activity = activityconversation;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		ActivityConversation.getInputText(activity).requestFocus();
		// Focus goes to the input now and back to the recipient field after 500 ms.
		ActivityConversation.getAutoCompleteTo(activity).postDelayed(new FocusRunnable(this),
				500L);
		LinearLayout linearlayout;
		View view1;
		View view2;
		if (view == null) {
			Log.e("MessagingMetro", "ActivityConversation.onItemClick view == null");
			return;
		}
		linearlayout = (LinearLayout) view;
		// The row must be a LinearLayout with the name and number as its first two children. The
		// casts below assume they are TextViews.
		if (linearlayout.getChildCount() < 2) {
			Log.e("MessagingMetro", (new StringBuilder(
					"ActivityConversation.onItemClick child count:"))
					.append(linearlayout.getChildCount()).append(", not >= 2")
					.toString());
			return;
		}
		view1 = linearlayout.getChildAt(0);
		view2 = linearlayout.getChildAt(1);
		if (view1 != null && view2 != null) {
				ActivityConversation.getSmsData(activity).addRecipient(new ConversationEntry(
						((TextView) view1).getText().toString(),
						((TextView) view2).getText().toString()));
				ActivityConversation.getAutoCompleteTo(activity).setSelection(
						ActivityConversation.getAutoCompleteTo(activity).length());
		} else {
			// An unusable row clears the recipient field and shows a long toast. The 1 is
			// Toast.LENGTH_LONG.
			ActivityConversation.getAutoCompleteTo(activity).setText("");
			Toast.makeText(activity.getBaseContext(), R.string.invalid_selection, 1)
					.show();
			Log.e("MessagingMetro",
					"ActivityConversation.onItemClick child1 or child2 is null");
			return;
		}
	}
}
