/*
 * Text watcher for the footer size field of ActivityFontSize. After each edit it stores the parsed
 * value in footerSize and refreshes the preview.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

public final class FooterSizeWatcher
    implements TextWatcher
{

    public FooterSizeWatcher(ActivityFontSize activityfontsize)
    {
        activity = activityfontsize;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The field is assigned before refreshFontSizes, so the refresh reads the new size.
        activity.footerSize = ActivityFontSize.parseFontSize(ActivityFontSize.getFooterInput(activity), editable);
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
