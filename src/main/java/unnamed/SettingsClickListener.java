/*
 * Opens the settings screen when clicked, starting it from the main activity held by this
 * listener.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.main.ActivityMain;
import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class SettingsClickListener implements View.OnClickListener {
    final ActivityMain activity;

    public SettingsClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // An explicit intent naming `ActivitySettings`, launched from the main activity's context.
        Intent i = new Intent(this.activity, ActivitySettings.class);
        activity.startActivity(i);
    }
}
