/*
 * Text watcher for the section subtitle size field of ActivityFontSize. After each edit it stores
 * the parsed value in sectionSubtitleSize and refreshes the preview.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

public final class SectionSubtitleSizeWatcher
    implements TextWatcher
{

    public SectionSubtitleSizeWatcher(ActivityFontSize activityfontsize)
    {
        activity = activityfontsize;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The field is assigned before refreshFontSizes, so the refresh reads the new size.
        activity.sectionSubtitleSize = ActivityFontSize.parseFontSize(ActivityFontSize.getSectionSubtitleInput(activity), editable);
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
