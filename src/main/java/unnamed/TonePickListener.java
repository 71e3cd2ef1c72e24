package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityToneCustomize;

/**
 * Click handler for the newest tone entry, at index size minus one; with no entries the index
 * passed is -1.
 */
public final class TonePickListener implements View.OnClickListener {

    final ActivityToneCustomize activity;

    public TonePickListener(ActivityToneCustomize activity) {

        this.activity = activity;

    }

    @Override
    public final void onClick(View v) {

        // Opens the ringtone picker for the last tone row, whichever row's tone was tapped.
        ActivityToneCustomize.launchRingtonePickerFor(activity, ActivityToneCustomize.getToneEntries(activity).size() - 1);

    }

}
