/*
 * One of several TextWatchers wired to ActivityFontSize inputs. Only afterTextChanged acts, so the
 * value is read once each edit is complete; the before and on callbacks are empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

/**
 * Parses the context-menu button input into buttonSectionSize on every edit and refreshes the
 * preview.
 */
public final class ButtonSectionSizeWatcher
    implements TextWatcher
{

    public ButtonSectionSizeWatcher(ActivityFontSize activityfontsize)
    {
        activity = activityfontsize;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The parsed size is stored on the activity before refreshFontSizes runs, so the refresh
        // uses the new value.
        activity.buttonSectionSize = ActivityFontSize.parseFontSize(ActivityFontSize.getSectionButtonInput(activity), editable);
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
