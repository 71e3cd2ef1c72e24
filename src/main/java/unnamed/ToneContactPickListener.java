package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityToneCustomize;

/**
 * Click handler for the newest tone entry, at index size minus one; with no entries the index
 * passed is -1.
 */
public final class ToneContactPickListener implements View.OnClickListener {

    final ActivityToneCustomize activity;

    public ToneContactPickListener(ActivityToneCustomize activity) {

        this.activity = activity;

    }

    @Override
    public final void onClick(View v) {

        // Opens the contact picker for the last tone row, whichever row's contact was tapped.
        ActivityToneCustomize.launchContactPicker(activity, ActivityToneCustomize.getToneEntries(activity).size() - 1);

    }

}
