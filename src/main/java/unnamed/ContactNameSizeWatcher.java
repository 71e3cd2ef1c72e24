/*
 * Text watcher for the contact-name size field of ActivityFontSize. After each edit it stores the
 * parsed value in contactNameSize and refreshes the preview.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenia.messaging.ui.settings.ActivityFontSize;

public final class ContactNameSizeWatcher
    implements TextWatcher
{

    public ContactNameSizeWatcher(ActivityFontSize activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Assigned before refreshFontSizes so the refresh reads the new size.
        activity.contactNameSize = ActivityFontSize.parseFontSize(ActivityFontSize.getCustomNameInput(activity), editable);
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
