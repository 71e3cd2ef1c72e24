package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityToneCustomize;

public final class ToneMoveLastListener implements View.OnClickListener {

    final ActivityToneCustomize activity;

    public ToneMoveLastListener(ActivityToneCustomize activity) {

        this.activity = activity;

    }

    @Override
    public final void onClick(View v) {

        // Always moves the last tone; with no tones the index is -1, which launchRingtonePickerFor receives
        // unchecked.
        ActivityToneCustomize.launchRingtonePickerFor(activity, ActivityToneCustomize.getToneEntries(activity).size() - 1);

    }

}
