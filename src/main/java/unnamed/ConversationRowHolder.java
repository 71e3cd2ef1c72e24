/*
 * Caches one conversation row's views so recycled rows skip repeated findViewById lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class ConversationRowHolder {
	TextView bodyText;
	TextView dateText;
	TextView statusText;
	View bubble;
	View arrowTop;
	View arrowBottom;
	View row;
}
