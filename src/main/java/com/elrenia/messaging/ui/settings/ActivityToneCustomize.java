/*
 * Lets the user choose one notification tone for all messages and separate tones per contact, and
 * saves every change through the tone store. Each contact row is built by addContactRow and
 * tracked in toneEntries in the same order as on screen. onActivityResult reads the request code
 * as an index into toneEntries, with 999 reserved for the generic tone. It updates the matching
 * holder and then rewrites the whole store with saveTones. onCreate restores the saved tones by
 * adding one filled row per stored contact and rebuilding the generic tone from key "0".
 */
package com.elrenia.messaging.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrenia.messaging.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ContactCache;
import unnamed.ContactLabelHolder;
import unnamed.ThemeSettings;
import unnamed.TransitionHelper;
import unnamed.TonePickListener;
import unnamed.ToneContactPickListener;

public class ActivityToneCustomize extends Activity {

    private LinearLayout parentLayout;

    private TextView clockText;
    private TextView settingsText;
    private TextView toneText;
    private TextView genericToneText;
    private TextView genericToneDefaultText;
    private TextView contactToneText;

    private Button plusButton;
    private Button removeButton;

    /**
     * Child index in parentLayout where the next contact row is inserted. Rows start at index 3,
     * so with two rows the value is 5 and the rows sit at indices 3 and 4.
     */
    private int contactRowCount = 3;

    private Typeface light = ThemeSettings.getLightFont();
    private Typeface regular = ThemeSettings.getRegularFont();

    private ContactCache toneDatabase;

    /**
     * One ContactLabelHolder per contact row, in on-screen order. Its last element always belongs
     * to the last row, which onClickRemove relies on.
     */
    private List toneEntries = new ArrayList();

    /**
     * Null until a generic tone is picked or loaded from key "0"; saveTones skips it while null.
     */
    private ContactLabelHolder genericTone;

    /**
     * Returns the live list itself, so callers see and change the same holders that saveTones
     * writes out.
     */
    public static List getToneEntries(ActivityToneCustomize customize) {
        return customize.toneEntries;
    }

    /**
     * Rewrites the stored tones from the current state. It calls deleteCustomTones first, then
     * writes back the generic tone and each holder that has both a number and a tone URI, so rows
     * still missing a contact or a tone are not stored.
     */
    private void saveTones() {
        toneDatabase.deleteCustomTones();
        if (genericTone != null) {
            toneDatabase.saveCustomTone(genericTone);
        }
        for (ContactLabelHolder tone : (List<ContactLabelHolder>) toneEntries) {
            if (tone.number != null && tone.toneUri != null) {
                toneDatabase.saveCustomTone(tone);
            }
        }
    }

    /**
     * Opens the system ringtone picker for notification sounds, with DRM tones and the default
     * entry but without silence. The pick returns to onActivityResult under requestCode.
     */
    private void launchRingtonePicker(int requestCode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

        startActivityForResult(intent, requestCode);
    }

    /**
     * The picked contact's URI returns to onActivityResult with requestCode, where its last path
     * segment is read as the contact ID.
     */
    public static void launchContactPicker(ActivityToneCustomize activityToneCustomize, int requestCode) {
        activityToneCustomize.startActivityForResult(
                new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), requestCode);
    }

    /**
     * Adds one empty contact row. It inflates the row layout, wraps its two text views in a
     * ContactLabelHolder, styles them, attaches ToneContactPickListener and TonePickListener, and
     * fades the row in.
     */
    private void addContactRow() {
        ColorStateList primaryText = ThemeSettings.primaryTextColors;
        int contactFontSize = ThemeSettings.contactNameFontSize;
        View contactView = getLayoutInflater().inflate(R.layout.activity_tone_customize_contact, null);
        TextView textContact = (TextView) contactView.findViewById(R.id.textContact);
        TextView textTone = (TextView) contactView.findViewById(R.id.textContactTone);

        ContactLabelHolder labelHolder = new ContactLabelHolder(textContact, textTone);

        // Appended before the view is inserted, which keeps list order equal to row order.
        toneEntries.add(labelHolder);

        textContact.setTypeface(light);
        textTone.setTypeface(light);

        textContact.setTextColor(primaryText);
        textTone.setTextColor(primaryText);

        textContact.setTextSize(contactFontSize);
        textTone.setTextSize(contactFontSize);

        textContact.setOnClickListener(new ToneContactPickListener(this));
        textTone.setOnClickListener(new TonePickListener(this));

        // Insert first, then increment: with no rows the view goes to index 3 and the count
        // becomes 4.
        parentLayout.addView(contactView, contactRowCount);
        contactRowCount++;

        contactView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
    }

    /**
     * The row position is passed straight through as the request code, which onActivityResult
     * turns back into an index into toneEntries.
     */
    public static void launchRingtonePickerFor(ActivityToneCustomize activityToneCustomize, int position) {
        activityToneCustomize.launchRingtonePicker(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // A null result intent leaves everything unchanged and skips saving.
        if (resultIntent == null) {
            return;
        }
        Bundle extras = resultIntent.getExtras();
        // A ringtone picker result carries the picked URI in its extras; without it the result is
        // handled as a contact pick.
        Uri pickedUri = (extras != null) ? (Uri) extras.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : null;
        if (pickedUri == null) {
            // No ringtone picked, so the result comes from the contact picker
            String contactId = resultIntent.getData().getLastPathSegment();
            // Looks up the display name for the picked contact ID. The finally block closes the
            // cursor even if reading fails, and an empty result leaves displayName null.
            Cursor contactCursor = getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME}, Contacts._ID + " = ?", new String[]{contactId}, null);
            String displayName = null;
            if (contactCursor != null) {
                try {
                    if (contactCursor.getCount() > 0) {
                        contactCursor.moveToFirst();
                        displayName = contactCursor.getString(0);
                    }
                } finally {
                    contactCursor.close();
                }
            }

            // requestCode must be a valid index into toneEntries here. The contact ID, not a phone
            // number, is what goes into the holder's number field.
            ContactLabelHolder pickedTone = (ContactLabelHolder) toneEntries.get(requestCode);

            // With no name found the row stays unchanged, but saveTones below still runs.
            if (!TextUtils.isEmpty(displayName)) {
                pickedTone.setNumberAndName(contactId, displayName);
            }
        } else {
            // A URI the ringtone manager cannot open is reported in a toast and not stored.
            if (RingtoneManager.getRingtone(this, pickedUri) == null) {
                Toast.makeText(this, pickedUri + " cannot be opened", Toast.LENGTH_LONG).show();
            } else {
                // 999 comes from onClickGenericTone. The new holder gets number "0", the key that
                // onCreate reads back as the generic tone.
                if (requestCode == 999) {
                    genericTone = new ContactLabelHolder(null, genericToneDefaultText);
                    genericTone.setTone(pickedUri, RingtoneManager.getRingtone(this, pickedUri).getTitle(this));
                    genericTone.setNumberAndName("0", null);
                } else {
                    ((ContactLabelHolder) toneEntries.get(requestCode)).setTone(pickedUri, RingtoneManager.getRingtone(this, pickedUri).getTitle(this));
                }
            }
        }
        // Runs after every non-null result, including the toast branch, so the store is rewritten
        // from the current holders even when nothing changed.
        saveTones();
    }

    @Override
    public void onBackPressed() {
        finish();
        TransitionHelper.getInstance().applyFadeTransition(this);
    }

    public void onClickGenericTone(View v) {
        launchRingtonePicker(999);
    }

    /**
     * Adds a row only when the list is empty or the last row has both a name and a tone, so
     * repeated taps cannot stack empty rows.
     */
    public void onClickPlus(View v) {
        if (toneEntries.size() > 0) {
            ContactLabelHolder lastHolder = (ContactLabelHolder) toneEntries.get(toneEntries.size() - 1);
            if (lastHolder.name != null && lastHolder.toneUri != null) {
                addContactRow();
            }
        } else {
            addContactRow();
        }
    }

    /**
     * The count is decremented first because the last row sits at index contactRowCount - 1. For
     * example, with two rows 5 drops to 4 and the view at index 4 is removed. The stored tone is
     * deleted by that holder's number before the holder leaves the list.
     */
    public void onClickRemove(View v) {
        if (contactRowCount > 3) {
            contactRowCount--;
            parentLayout.removeViewAt(contactRowCount);
            toneDatabase.deleteCustomTone(((ContactLabelHolder) toneEntries.get(toneEntries.size() - 1)).number);
            toneEntries.remove(toneEntries.size() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setBackgroundDrawableResource(ThemeSettings.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_customize);
        TransitionHelper.getInstance().applyFadeTransition(this);
        // Shared tone store used by saveTones and onClickRemove; it must be set before the restore
        // loop below reads from it.
        toneDatabase = ContactCache.getInstance(getApplicationContext());
        parentLayout = (LinearLayout) findViewById(R.id.parenLayout);

        clockText = (TextView) findViewById(R.id.text_clock);
        toneText = (TextView) findViewById(R.id.textTone);
        settingsText = (TextView) findViewById(R.id.textSettings);
        genericToneText = (TextView) findViewById(R.id.textGenericToneIs);
        genericToneDefaultText = (TextView) findViewById(R.id.textGenericToneIsDefault);
        contactToneText = (TextView) findViewById(R.id.textToneByContact);
        plusButton = (Button) findViewById(R.id.buttonPlus);
        removeButton = (Button) findViewById(R.id.buttonRemove);

        settingsText.setTypeface(regular);
        clockText.setTypeface(light);
        toneText.setTypeface(light);
        genericToneText.setTypeface(light);
        genericToneDefaultText.setTypeface(light);
        contactToneText.setTypeface(light);
        plusButton.setTypeface(regular);
        removeButton.setTypeface(regular);

        // Key "0" holds the generic tone, every other key is a contact
        for (Map.Entry entry : (Set<Map.Entry>) toneDatabase.getCustomTones().entrySet()) {
            // Index 0 is the contact name. Index 1 is the tone title and index 2 the tone URI,
            // both passed to setTone.
            String[] nameAndPhoto = (String[]) entry.getValue();
            String number = (String) entry.getKey();

            if ("0".equals(number)) {
                genericTone = new ContactLabelHolder(null, genericToneDefaultText);
                // Each stored value needs at least three elements; the URI string at index 2 is
                // parsed back into a Uri.
                genericTone.setTone(Uri.parse(nameAndPhoto[2]), nameAndPhoto[1]);
                genericTone.setNumberAndName(number, null);
            } else {
                addContactRow();
                // addContactRow appended the new holder, so the last element is the row just
                // created.
                ContactLabelHolder toneHolder = (ContactLabelHolder) toneEntries.get(toneEntries.size() - 1);
                toneHolder.setNumberAndName(number, nameAndPhoto[0]);
                toneHolder.setTone(Uri.parse(nameAndPhoto[2]), nameAndPhoto[1]);
            }
        }

        ColorStateList primaryTextColors = ThemeSettings.primaryTextColors;
        int buttonBg = ThemeSettings.buttonSelector;
        ColorStateList buttonText = ThemeSettings.buttonTextColors;

        clockText.setTextColor(primaryTextColors);
        settingsText.setTextColor(primaryTextColors);
        toneText.setTextColor(primaryTextColors);
        genericToneText.setTextColor(primaryTextColors);
        genericToneDefaultText.setTextColor(primaryTextColors);
        contactToneText.setTextColor(primaryTextColors);
        plusButton.setTextColor(buttonText);
        removeButton.setTextColor(buttonText);

        plusButton.setBackgroundResource(buttonBg);
        removeButton.setBackgroundResource(buttonBg);

        int bodyFont = ThemeSettings.bodyFontSize;
        int contactFont = ThemeSettings.contactNameFontSize;
        int sectionFont = ThemeSettings.contextSectionFontSize;

        clockText.setTextSize(ThemeSettings.dateFontSize);
        settingsText.setTextSize(bodyFont);
        toneText.setTextSize(ThemeSettings.sectionSubtitleFontSize);
        genericToneText.setTextSize(bodyFont);
        genericToneDefaultText.setTextSize(contactFont);
        contactToneText.setTextSize(bodyFont);
        plusButton.setTextSize(sectionFont);
        removeButton.setTextSize(sectionFont);

        boolean isFullscreen;

        // The fullscreen preference is false when unset. Each branch sets one window flag and
        // clears the opposing one, so the two are never both set.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isFullscreen = true;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isFullscreen = false;
        }

        // The clock text is shown only in fullscreen mode.
        if (!isFullscreen) {
            clockText.setVisibility(View.GONE);
        }
    }

}
