package unnamed;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettingsCustomizeSignature;

/**
 * Starts the contact picker for the newest signature row.
 */
public final class ContactPickListener implements View.OnClickListener {

    final ActivitySettingsCustomizeSignature activity;

    public ContactPickListener(ActivitySettingsCustomizeSignature activity) {

        this.activity = activity;

    }

    /**
     * Needs at least one signature row: with none the request code is -1, and a negative code
     * returns no result.
     */
    @Override
    public final void onClick(View v) {

        // Picks a contact for the last signature row; onActivityResult reads the request code
        // back as the row index.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI),
                ActivitySettingsCustomizeSignature.getSignatureInputs(activity).size() - 1);

    }

}
