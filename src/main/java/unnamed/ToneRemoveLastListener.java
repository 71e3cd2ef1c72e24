package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityToneCustomize;

public final class ToneRemoveLastListener implements View.OnClickListener {

    final ActivityToneCustomize activity;

    public ToneRemoveLastListener(ActivityToneCustomize activity) {

        this.activity = activity;

    }

    @Override
    public final void onClick(View v) {

        // Targets the last tone; on an empty list the index passed is -1, so launchContactPicker must cope
        // with that.
        ActivityToneCustomize.launchContactPicker(activity, ActivityToneCustomize.getToneEntries(activity).size() - 1);

    }

}
