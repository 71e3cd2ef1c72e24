/*
 * After every edit of the status message size field, stores what ActivityFontSize.parseFontSize
 * returns for that input and its new text into the activity's statusMessageSize. It then refreshes
 * the activity's font sizes. The other two TextWatcher callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

public final class StatusMessageSizeWatcher
    implements TextWatcher
{

    public StatusMessageSizeWatcher(ActivityFontSize activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        activity.statusMessageSize = ActivityFontSize.parseFontSize(ActivityFontSize.getStatusMessageInput(activity), editable);
        ActivityFontSize.refreshFontSizes(activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    final ActivityFontSize activity;
}
