/*
 * One of the ActivityFontSize text watchers. Only afterTextChanged does work, so the size is read
 * after each completed edit; the other two callbacks are empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

/**
 * Parses the context-menu text input into listItemSize on every edit and refreshes the
 * preview.
 */
public final class ListItemSizeWatcher
    implements TextWatcher
{

    public ListItemSizeWatcher(ActivityFontSize activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The parsed size lands in listItemSize before refreshFontSizes runs, so the refresh sees
        // the new value.
        activity.listItemSize = ActivityFontSize.parseFontSize(ActivityFontSize.getListItemInput(activity), editable);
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
