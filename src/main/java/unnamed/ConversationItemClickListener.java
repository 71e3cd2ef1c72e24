/*
 * Handles a click on a suggestion row in the conversation screen. It moves focus to the message
 * input, schedules focus back to the recipient field after 500 ms, then reads the row's first two
 * children as name and number and adds them as a recipient. A null view or a row with fewer than
 * two children is only logged. A null child is logged too, and it also clears the field and shows
 * a toast.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityConversation activity;

	public ConversationItemClickListener(ActivityConversation activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Both focus steps run before the row is checked, so they happen even for a click that is
		// rejected below.
		ActivityConversation.getInputText(activity).requestFocus();
		ActivityConversation.getAutoCompleteTo(activity).postDelayed(new FocusRunnable(this),
				500L);
		LinearLayout row;
		View nameView;
		View numberView;
		if (view == null) {
			Log.e("MessagingMetro", "ActivityConversation.onItemClick view == null");
			return;
		}
		row = (LinearLayout) view;
		if (row.getChildCount() < 2) {
			Log.e("MessagingMetro", (new StringBuilder(
					"ActivityConversation.onItemClick child count:"))
					.append(row.getChildCount()).append(", not >= 2")
					.toString());
			return;
		}
		nameView = row.getChildAt(0);
		numberView = row.getChildAt(1);
		// The children are cast to TextView, so the row layout must keep the name and number text
		// views as its first two children.
		if (nameView != null && numberView != null) {
				ActivityConversation.getSmsData(activity).addRecipient(new ConversationEntry(
						((TextView) nameView).getText().toString(),
						((TextView) numberView).getText().toString()));
				ActivityConversation.getAutoCompleteTo(activity).setSelection(
						ActivityConversation.getAutoCompleteTo(activity).length());
		} else {
			// An unusable row clears the recipient field and shows a long toast.
			ActivityConversation.getAutoCompleteTo(activity).setText("");
			Toast.makeText(activity.getBaseContext(), R.string.invalid_selection, Toast.LENGTH_LONG)
					.show();
			Log.e("MessagingMetro",
					"ActivityConversation.onItemClick child1 or child2 is null");
			return;
		}
	}
}
