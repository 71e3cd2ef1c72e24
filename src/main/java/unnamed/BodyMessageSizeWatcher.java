/*
 * Text watcher for the message-body size field of ActivityFontSize. After every edit it parses the
 * text into bodyMessageSize and refreshes the preview.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

public final class BodyMessageSizeWatcher
    implements TextWatcher
{

    public BodyMessageSizeWatcher(ActivityFontSize activityfontsize)
    {
        activity = activityfontsize;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // parseFontSize gets both the input widget and the edited text. The field is set before
        // refreshFontSizes, so the refresh sees the new value.
        activity.bodyMessageSize = ActivityFontSize.parseFontSize(ActivityFontSize.getBodyMessageInput(activity), editable);
        ActivityFontSize.refreshFontSizes(activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    final ActivityFontSize activity;
}
