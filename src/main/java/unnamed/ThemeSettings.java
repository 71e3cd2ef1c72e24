/*
 * Process-wide static state for theme colors, fonts, font sizes and a device-derived hash seed,
 * plus helpers that query the contacts and SMS providers. initialize must run first, because the
 * font, preference and helper getters read appContext and hashWithSalt needs the seed it builds.
 * applyTheme and getAdjustedAccentColor also read resources, which must be assigned beforehand.
 * applyTheme fills the color and drawable fields and sets the ready flags through markReady, while
 * loadFontSizes fills the size fields from the default shared preferences. Fonts and the
 * PurchaseStore helper are created on first request and reused afterward.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrenia.messaging.R;

import java.util.Locale;

public final class ThemeSettings {

    public static PurchaseStore helper;
    public static Context appContext;
    /**
     * Built once from the telephony device id plus a fixed suffix, and prepended to every input
     * that hashWithSalt hashes.
     */
    private static String deviceKeySeed;

    private static Typeface lightFont;
    private static Typeface regularFont;
    /**
     * This and the following drawable and color fields hold resource ids set by applyTheme.
     * baseColor and the two ColorStateList fields hold resolved values instead.
     */
    public static int pointsIcon;
    public static int buttonSelector;
    public static int sendSmsSelector;
    public static int plusSelector;
    public static int accentColor;
    public static int subtleColor;
    public static int overlayColor;
    public static int accentBackground;
    public static int buttonBorder;
    public static int separatorColor;
    public static Resources resources;
    public static ColorStateList primaryTextColors;
    public static ColorStateList buttonTextColors;
    public static int baseColor;
    /**
     * Text sizes filled by loadFontSizes. Until that runs, each one is zero.
     */
    public static int contactNameFontSize;
    public static int bodyFontSize;
    public static int statusFontSize;
    public static int dateFontSize;
    public static int sectionSubtitleFontSize;
    public static int contextMenuFontSize;
    public static int contextSectionFontSize;
    public static int smallActionFontSize;

    public static boolean donated;
    public static int themeId;
    /**
     * Set together by markReady, which applyTheme calls. Nothing here resets them.
     */
    public static boolean themeReady;
    public static boolean colorsReady;
    public static boolean fontsReady;

    /**
     * Resolves the number to a display name through the phone lookup, then searches contacts for
     * that exact name and returns the first match's _ID. It returns null when no name is found or
     * no contact matches. If two contacts share the name, whichever row the provider returns first
     * wins.
     */
    public static String findContactIdByNumber(Context context, String number) {

        String id = null;
        String name = getDisplayNameFromPhoneNumber(context, number);

        if (!TextUtils.isEmpty(name)) {

            Cursor contacts = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID}, "display_name = ?",
                    new String[] {name}, null);
            try {

                if (contacts.getCount() > 0) {
                    contacts.moveToFirst();
                    id = contacts.getString(0);
                }

            } finally {
                contacts.close();
            }

        }

        return id;

    }

    public static void markReady() {

        themeReady = true;
        colorsReady = true;
        fontsReady = true;

    }

    /**
     * Returns true when the "clock24" preference has never been stored.
     */
    public static boolean use24HourClock() {

        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("clock24", true);

    }

    /**
     * Only the first call builds the seed, and later calls keep it even if they pass another
     * context. String.valueOf turns a null device id into the text "null" instead of failing.
     */
    public static void initDeviceKeySeed(Context context) {

        if (deviceKeySeed == null) {

            deviceKeySeed = new StringBuilder(String.valueOf(
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())).
                    append("nonsense").toString();

        }

    }

    /**
     * Returns the decimal text of String.hashCode over the seed plus the input. The same input
     * gives the same result on one device but may differ between devices, and negative hashes keep
     * their minus sign. initDeviceKeySeed must run first, because a null seed makes the
     * StringBuilder constructor throw NullPointerException.
     */
    public static String hashWithSalt(String input) {

        return String.valueOf(new StringBuilder(deviceKeySeed).append(input).toString().hashCode());

    }

    /**
     * The face is chosen by locale on the first call and then cached, so a later locale change
     * does not switch it while the process lives.
     */
    public static Typeface getLightFont() {

        if (lightFont == null) {

            if (isAsianLocale()) {
                lightFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Light.ttf");
            } else {
                lightFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/SegoeWP-Semilight.ttf");
            }

        }

        return lightFont;

    }

    /**
     * Follows the same caching and locale rule as getLightFont, using the regular and semibold
     * faces.
     */
    public static Typeface getRegularFont() {

        if (regularFont == null) {

            if (isAsianLocale()) {
                regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Regular.ttf");
            } else {
                regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/SegoeWP-Semibold.ttf");
            }

        }

        return regularFont;

    }

    private static boolean isAsianLocale() {

        String tag = Locale.getDefault().getLanguage();

        // Compares language codes only: Chinese, Japanese, Korean and Vietnamese.
        return "zh".equals(tag) || "ja".equals(tag) || "ko".equals(tag) || "vi".equals(tag);

    }

    /**
     * Created from appContext on the first call and returned unchanged afterward.
     */
    public static PurchaseStore getHelper() {

        if (helper == null) {

            helper = new PurchaseStore(appContext);

        }

        return helper;

    }

    /**
     * Returns the first display name the phone lookup gives for the number, or null when the
     * provider returns no cursor or no rows. An error while reading closes the cursor and is
     * rethrown to the outer catch, which logs it and returns whatever name was read. A failure
     * while closing after a successful read is only logged.
     */
    public static String getDisplayNameFromPhoneNumber(Context context, String phoneNumber) {

        String name = null;
        Cursor cursor;

        try {

            // The number is URI-encoded before it is appended as a path segment, so characters
            // such as '+' and '#' reach the lookup intact.
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (cursor == null) {
                return null;
            }

            try {

                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    name = cursor.getString(0);
                }

            } catch (Throwable e) {
                cursor.close();
                throw e;
            }

        } catch (Exception e) {

            Log.e("MessagingMetro", "Utils.getDisplayNameFromPhoneNumber exception withAppendedPath phoneNumber");
            return name;

        }

        try {
            cursor.close();
        } catch (Exception e) {
            Log.e("MessagingMetro", "Utils.getDisplayNameFromPhoneNumber exception withAppendedPath phoneNumber");
        }

        return name;

    }

    public static void initialize(Context context) {

        appContext = context;
        initDeviceKeySeed(context);

    }

    /**
     * When the "autodark" preference is on, darkens the accent by scaling its HSV value by 0.85 if
     * baseColor is black and by 0.75 otherwise. For example, a fully bright accent (value 1.0)
     * becomes 0.85 or 0.75. When the preference is off or unset, the accent is returned unchanged.
     */
    public static int getAdjustedAccentColor() {
        int color;

        if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("autodark", false)) {
            float[] hsv = new float[3];
            Color.colorToHSV(accentColor, hsv);

            // baseColor is black under the white theme, so the white theme gets the milder
            // darkening.
            if (baseColor == ThemeSettings.resources.getColor(android.R.color.black)) {
                hsv[2] *= 0.85f;
            } else {
                hsv[2] *= 0.75f;
            }

            color = Color.HSVToColor(hsv);
        } else {
            color = accentColor;
        }

        return color;
    }

    /**
     * Returns the thread_id of the first SMS row whose address equals the given string exactly, or
     * -1 when no row matches. A number written in another format, such as with a country prefix,
     * therefore does not match.
     */
    public static int getThreadIdForAddress(Context context, String phoneNumber) {

        Cursor cursor = context.getContentResolver().query(
            Uri.parse("content://sms/"),
            new String[]{"thread_id"},
            "address = ?",
            new String[]{phoneNumber},
            null
        );

        int threadId = -1;

        try {

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                threadId = cursor.getInt(0);

            }

        } finally {

            cursor.close();

        }

        return threadId;

    }

    public static void showDonateMessage(Context context) {

        Toast.makeText(context, R.string.userHasToDonate, Toast.LENGTH_LONG).show();

    }

    /**
     * theme is compared with the platform color resource ids for white and black. Any other value
     * only records themeId and marks the flags ready, leaving the previous colors in place.
     */
    public static void applyTheme(int theme) {

        themeId = theme;

        // On the white theme the text color list is dark and baseColor resolves to black.
        if (android.R.color.white == theme) {

            primaryTextColors = resources.getColorStateList(R.color.black_grey_color_list);
            baseColor = resources.getColor(android.R.color.black);
            subtleColor = R.color.light_grey;
            overlayColor = R.color.transparent_white;
            accentBackground = R.drawable.accent_color_background_dark_theme;
            buttonBorder = R.drawable.theme_button_border;
            plusSelector = R.drawable.plus_selector_dark;
            pointsIcon = R.drawable.points_black;
            sendSmsSelector = R.drawable.send_sms_selector_light;
            separatorColor = R.color.light_grey;
            buttonSelector = R.drawable.button_selector_light;
            buttonTextColors = resources.getColorStateList(R.color.button_text_light);

        } else if (android.R.color.black == theme) {

            primaryTextColors = resources.getColorStateList(R.color.white_grey_color_list);
            baseColor = resources.getColor(android.R.color.white);
            subtleColor = R.color.dark_grey;
            overlayColor = R.color.transparent_black;
            accentBackground = R.drawable.accent_color_background_light_theme;
            buttonBorder = android.R.color.white;
            plusSelector = R.drawable.plus_selector_light;
            pointsIcon = R.drawable.points_white;
            sendSmsSelector = R.drawable.send_sms_selector_dark;
            separatorColor = android.R.color.black;
            buttonSelector = R.drawable.button_selector_dark;
            buttonTextColors = resources.getColorStateList(R.color.button_text_dark);

        }

        // The flags are set even when neither branch matched.
        markReady();

    }

    /**
     * Reads each size from the default preferences, with a fallback when the key is unset, for
     * example 30 for "font_size_contact_name". Stored values are used as given, with no range
     * check.
     */
    public static void loadFontSizes() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        contactNameFontSize = preferences.getInt("font_size_contact_name", 30);
        bodyFontSize = preferences.getInt("font_size_body_message", 15);
        statusFontSize = preferences.getInt("font_size_status_message", 12);
        dateFontSize = preferences.getInt("font_size_dates", 13);
        sectionSubtitleFontSize = preferences.getInt("font_size_section_subtitle", 44);
        contextSectionFontSize = preferences.getInt("font_size_context_section_button", 17);
        contextMenuFontSize = preferences.getInt("font_size_context_menu_text", 23);
        smallActionFontSize = preferences.getInt("font_size_small_action_button", 10);

    }

}
