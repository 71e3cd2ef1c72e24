package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

/**
 * Updates the date size from the date input on every edit and refreshes the preview.
 */
public final class ButtonSizeWatcher
    implements TextWatcher
{

    /**
     * Holds the settings activity whose size fields it writes.
     */
    public ButtonSizeWatcher(ActivityFontSize activityfontsize)
    {
        activity = activityfontsize;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        activity.dateSize = ActivityFontSize.parseFontSize(ActivityFontSize.getDateMessageInput(activity), editable);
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
