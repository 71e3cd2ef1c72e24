/*
 * Shows and edits the app's settings screen, keeping each option both in a field of this activity
 * and in the default SharedPreferences. onCreate binds the views, sets their fonts and applies the
 * theme colours and sizes. onStart attaches a click listener from the unnamed package to each
 * option, reads every stored value, rewrites older boolean entries as ints, and writes the values
 * into the views through the update methods, each of which also commits its value. The listeners
 * reach the private state through the static accessor pairs near the end, which take the activity
 * instance as their first argument. The static preferences field is set in onCreate and must be
 * set before any commit helper runs.
 */
package com.elrenia.messaging.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

import com.elrenia.messaging.R;

import unnamed.ClockUpdater;
import unnamed.TransitionHelper;
import unnamed.FullscreenToggleListener;
import unnamed.PopupToggleListener;
import unnamed.LedColorPickerClickListener;
import unnamed.ToneCustomizeClickListener;
import unnamed.ModeCycleClickListener;
import unnamed.ThreeStateCycleClickListener;
import unnamed.WakeUpToggleListener;
import unnamed.FontSizeClickListener;
import unnamed.FontStyleToggleListener;
import unnamed.SecondFontStyleToggleListener;
import unnamed.InstallSmsFixClickListener;
import unnamed.AnimationToggleListener;
import unnamed.SettingsDonationsClickListener;
import unnamed.FeedbackListener;
import unnamed.FixSmsStatusUpdater;
import unnamed.Clock24ToggleListener;
import unnamed.DateFormatToggleListener;
import unnamed.ThemeClickListener;
import unnamed.NotificationsToggleListener;
import unnamed.VibrationToggleListener;
import unnamed.ToneToggleListener;
import unnamed.LedToggleListener;
import unnamed.ThemeSettings;

public class ActivitySettings extends Activity {
    /**
     * Shared by every instance and by the static helpers. It stays null until onCreate of some
     * instance has run, so commitInt, commitBoolean and saveBoolean cannot be used before then.
     */
    private static SharedPreferences preferences;

    /**
     * Mirrors the "fullscreen" preference for the listeners. The window itself is switched by
     * applyFullScreen, which reads the preference directly and not this field.
     */
    private boolean fullScreen;

    private boolean animationNewItemOnScreen;
    /**
     * Static, so other code can read the 24-hour setting through isClock24 without an instance. It
     * starts true, and onStart replaces it with the stored "clock24" value, which also defaults to
     * true.
     */
    private static boolean clock24 = true;
    private boolean dateFormat;
    private boolean systemNotifications;
    private boolean vibration;
    private boolean tone;
    private boolean led;
    private boolean popup;
    private boolean wakeUp;
    /**
     * Delivery report mode as updateDeliveryReportView maps it: 0 off, 1 on with tone, 2 on
     * without tone.
     */
    private int deliveryReport;
    /**
     * Enter key action as updateKeyboardActionView maps it: 0 hide keyboard, 1 send, 2 send and
     * hide, 3 new line.
     */
    private int keyboardAction;
    /**
     * How delivery reports are shown: 1 toast, 2 system bar, 3 both. onClickDeliveryReportDisplay
     * cycles through these values.
     */
    private int deliveryDisplay;
    /**
     * Font choice for the main body preview: 1 regular, 2 light. onStart uses 2 when the key is
     * absent.
     */
    private int fontTypeMain;
    private int fontTypeConversation;

    /**
     * The views below are all bound in onCreate; the methods that touch them must run after that.
     */
    private TextView settingsTitle;
    private TextView messagingTitle;
    private TextView clockLabel;
    private TextView fullScreenLabel;
    private TextView fullScreenOnOff;
    private TextView animationNewItemLabel;
    private TextView animationOnOff;
    private TextView clockSettingLabel;
    private TextView clockOnOff;
    private TextView themeLabel;
    private TextView themeName;
    private TextView systemNotificationsLabel;
    private TextView systemNotificationsOnOff;
    private TextView vibrationLabel;
    private TextView vibrationOnOff;
    private TextView toneLabel;
    private TextView toneCustomize;
    private TextView toneOnOff;
    private TextView ledLabel;
    private TextView ledOnOff;
    private TextView popupLabel;
    private TextView popupOnOff;

    /**
     * Rows for the four notification sub-options. refreshNotificationViews always shows or hides
     * all four together.
     */
    private View toneLayout;
    private View vibrationLayout;
    private View ledLayout;
    private View popupLayout;

    private TextView wakeUpLabel;
    private TextView wakeUpOnOff;
    private TextView keyboardEnterActionLabel;
    private TextView keyboardEnterActionValue;
    private TextView deliveryReportsLabel;
    private TextView deliveryReportsOnOff;
    private TextView deliveryDisplayText;
    private TextView dateFormatLabel;
    private TextView dateFormatOnOff;
    private TextView signatureLabel;
    private TextView signatureCustomize;
    private TextView systemFontsLabel;
    private TextView systemFontsCustomize;
    private TextView systemFontType;
    private TextView mainBodyFontType;
    private TextView conversationBodyFontType;
    private TextView timestampLabel;
    private TextView fixSmsTimestamp;
    private TextView donateLabel;
    private TextView donateGo;
    private TextView feedbackLabel;
    private TextView feedbackGo;

    /**
     * Array returned by ThemeSettings.getHelper().loadPurchase() in onStart and handed to
     * listeners through getThemeValues. It is null until onStart has run.
     */
    private String[] themeValues;

    /**
     * Held only in memory here. Nothing in this class reads it from or stores it in the
     * preferences.
     */
    private boolean signatureEnabled = false;

    /**
     * Builds the launch intent for the package named in the string and starts it. The caller in
     * this class, onActivityResult, checks isSmsFixInstalled first.
     */
    private void openSmsFixApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.smsfix");

        startActivity(intent);
    }
    
    /**
     * Scans the installed applications and reports whether one has exactly the package name used
     * by openSmsFixApp. The loop stops at the first match, so it makes at most one pass over the
     * list.
     */
    private boolean isSmsFixInstalled() {
        boolean installed = false;

        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES);
        for(ApplicationInfo packageInfo : packages)
        {
            if("com.example.smsfix".equals(packageInfo.packageName)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    /**
     * Public with a single View argument, the form used for click handlers. It opens the signature
     * screen without passing data or waiting for a result.
     */
    public void onClickSignatureCustomize(View view)
	{
        Intent intent = new Intent(this, ActivitySettingsCustomizeSignature.class);

        startActivity(intent);
	}

    /**
     * Saves systemNotifications first, then updates its on/off label and the four sub-option rows.
     * Turning the option on shows the rows and fades them in only when the tone row is not already
     * visible. A repeat call with the option still on therefore does not replay the animation. The
     * tone row stands for all four because this method always changes them together. Turning it
     * off hides the rows with GONE, which also removes their space from the layout.
     */
    private void refreshNotificationViews() {
        commitBoolean("system_notifications", systemNotifications);
        setOnOffText(systemNotificationsOnOff, systemNotifications);

        if (systemNotifications)
        {
            if (toneLayout.getVisibility() != View.VISIBLE)
            {
                toneLayout.setVisibility(View.VISIBLE);
                vibrationLayout.setVisibility(View.VISIBLE);
                ledLayout.setVisibility(View.VISIBLE);
                popupLayout.setVisibility(View.VISIBLE);

                // A single animation object is shared by the four rows, so they fade in together.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);

                toneLayout.startAnimation(animation);
                vibrationLayout.startAnimation(animation);
                ledLayout.startAnimation(animation);
                popupLayout.startAnimation(animation);
            }
        }
        else
        {
            toneLayout.setVisibility(View.GONE);
            vibrationLayout.setVisibility(View.GONE);
            ledLayout.setVisibility(View.GONE);
            popupLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Closes the screen first and then asks TransitionHelper for the same fade transition that
        // onCreate applies on entry.
        finish();
        TransitionHelper.getInstance().applyFadeTransition(this);
    }

    /**
     * Writes the localized "on" or "off" string. It is used for every boolean row, and by the
     * listeners through applyOnOffText.
     */
    private void setOnOffText(TextView textView, boolean isOn) {
        if (isOn)
        {
            textView.setText(getResources().getString(R.string.on));
        }
        else
        {
            textView.setText(getResources().getString(R.string.off));
        }
    }

    /**
     * false shows day/month order and true shows month/day. Unlike the other update methods, it
     * does not save the value.
     */
    private void updateDateFormatView(boolean dateFormat) {
        if (!dateFormat)
        {
            dateFormatOnOff.setText(R.string.day_month);
        }
        else
        {
            dateFormatOnOff.setText(R.string.month_day);
        }
    }

    /**
     * Sets the label for modes 0 to 2 and leaves the text unchanged for any other value. It then
     * shows or hides the display row, and finally commits the mode, even one out of range.
     * Example: going from 0 to 1 finds the row GONE, fades it in and saves 1. A following call
     * with 2 only changes the text, because the row is already visible.
     */
    private void updateDeliveryReportView(int deliveryReport) {
        switch (deliveryReport)
        {
            case 0:
                deliveryReportsOnOff.setText(R.string.off);
                break;
            case 1:
                deliveryReportsOnOff.setText(R.string.on_with_tone);
                break;
            case 2:
                deliveryReportsOnOff.setText(R.string.on_without_tone);
                break;
        }

        if (deliveryReport == 0)
        {
            // The visibility checks keep a repeat call from reapplying the same state or
            // restarting the fade.
            if (deliveryDisplayText.getVisibility() != View.GONE)
            {
                deliveryDisplayText.setVisibility(View.GONE);
            }
        }
        else
        {
            if (deliveryDisplayText.getVisibility() != View.VISIBLE)
            {
                Animation animation =
                        AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);

                // The fade is started before the row becomes visible, so the row appears already
                // animating.
                deliveryDisplayText.startAnimation(animation);
                deliveryDisplayText.setVisibility(View.VISIBLE);
            }
        }

        commitInt("delivery_report", deliveryReport);
    }

    /**
     * Values 1 to 3 choose the text. Any other value keeps the current text but is still
     * committed.
     */
    private void updateDeliveryDisplayView(int deliveryDisplay) {
        switch (deliveryDisplay)
        {
            case 1:
                deliveryDisplayText.setText(R.string.display_as_a_toast_message);
                break;
            case 2:
                deliveryDisplayText.setText(R.string.display_as_a_system_bar);
                break;
            case 3:
                deliveryDisplayText.setText(R.string.display_as_a_toast_and_system_bar);
                break;
        }

        commitInt("delivery_display", deliveryDisplay);
    }

    /**
     * Maps 0 to 3 to their labels. Other values keep the old text, and the value is committed
     * either way.
     */
    private void updateKeyboardActionView(int keyboardAction) {
        switch (keyboardAction)
        {
            case 0:
                keyboardEnterActionValue.setText(R.string.hide_keyboard);
                break;
            case 1:
                keyboardEnterActionValue.setText(R.string.send_message);
                break;
            case 2:
                keyboardEnterActionValue.setText(R.string.send_message_and_hide_keyboard);
                break;
            case 3:
                keyboardEnterActionValue.setText(R.string.new_line);
                break;
        }

        commitInt("keyboard_action", keyboardAction);
    }

    /**
     * Writes one int and commits synchronously, so the value is stored when the call returns. It
     * depends on the static preferences set in onCreate.
     */
    private static void commitInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Boolean counterpart of commitInt, with the same synchronous commit and the same dependence
     * on preferences.
     */
    private static void commitBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    /**
     * Public entry for other classes to store a boolean through the same static preferences.
     */
    public static void saveBoolean(String key, boolean value)
    {
        commitBoolean(key, value);
    }
    
    /**
     * Changes only the static field. Storing "clock24" is a separate step, for example through
     * saveBoolean.
     */
    public static void setClock24(boolean clock24) {
        ActivitySettings.clock24 = clock24;
    }

    public static boolean isClock24() {
        return clock24;
    }

    /**
     * Reads "fullscreen" (default false) from the default preferences of the given activity's
     * application, so any activity can call it. Each branch adds one of the two window flags and
     * clears the other, so turning the setting off also undoes an earlier full-screen state.
     * Returns true only when full screen was applied.
     */
    public static boolean applyFullScreen(Activity activity) {
        boolean enabledFullScreen = false;

        if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("fullscreen", false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            enabledFullScreen = true;
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        return enabledFullScreen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)     {
        // Only request code 1 is handled, and only if the package is now installed. resultCode and
        // data are not read.
        if (1 == requestCode && isSmsFixInstalled()) {
                openSmsFixApp();
        }
    }

    /**
     * Cycles 1 → 2 → 3 → 1, then updates the text and saves. A stored value outside 1 to 3 is left
     * as it is, so the click has no visible effect in that case.
     */
    public void onClickDeliveryReportDisplay(View view) {
        switch (deliveryDisplay)
        {
            case 1:
                deliveryDisplay = 2;
                break;
            case 2:
                deliveryDisplay = 3;
                break;
            case 3:
                deliveryDisplay = 1;
                break;
        }

        updateDeliveryDisplayView(deliveryDisplay);
    }

    /**
     * Applies the window background, text colours, text sizes and the coloured theme label from
     * the static values in ThemeSettings. onCreate calls it, and onStart calls it again when
     * ThemeSettings.colorsReady was set.
     */
    private void applyTheme()
    {
        // applyFullScreen sets the window flags as a side effect. When it reports no full screen,
        // the clock label is hidden, and nothing in this class shows it again.
        if (!applyFullScreen(this))
        {
            clockLabel.setVisibility(View.GONE);
        }

        getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);

        // Colour is set only on the listed views. The other labels, such as fullScreenLabel and
        // themeLabel, keep their layout colour.
        ColorStateList primaryTextColors = ThemeSettings.primaryTextColors;

        settingsTitle.setTextColor(primaryTextColors);

        messagingTitle.setTextColor(primaryTextColors);
        clockLabel.setTextColor(primaryTextColors);
        fullScreenOnOff.setTextColor(primaryTextColors);
        animationOnOff.setTextColor(primaryTextColors);
        clockOnOff.setTextColor(primaryTextColors);
        themeName.setTextColor(primaryTextColors);
        systemNotificationsOnOff.setTextColor(primaryTextColors);
        vibrationLabel.setTextColor(primaryTextColors);
        vibrationOnOff.setTextColor(primaryTextColors);
        toneLabel.setTextColor(primaryTextColors);
        toneCustomize.setTextColor(primaryTextColors);
        toneOnOff.setTextColor(primaryTextColors);
        ledLabel.setTextColor(primaryTextColors);
        ledOnOff.setTextColor(primaryTextColors);
        popupLabel.setTextColor(primaryTextColors);
        popupOnOff.setTextColor(primaryTextColors);
        wakeUpLabel.setTextColor(primaryTextColors);
        wakeUpOnOff.setTextColor(primaryTextColors);
        deliveryReportsOnOff.setTextColor(primaryTextColors);
        deliveryDisplayText.setTextColor(primaryTextColors);
        dateFormatOnOff.setTextColor(primaryTextColors);
        keyboardEnterActionValue.setTextColor(primaryTextColors);
        fixSmsTimestamp.setTextColor(primaryTextColors);
        signatureCustomize.setTextColor(primaryTextColors);
        systemFontsCustomize.setTextColor(primaryTextColors);
        mainBodyFontType.setTextColor(primaryTextColors);
        conversationBodyFontType.setTextColor(primaryTextColors);
        donateGo.setTextColor(primaryTextColors);
        feedbackGo.setTextColor(primaryTextColors);

        // Labels mostly use the body size and values the contact-name size. wakeUpLabel and
        // popupLabel take the value size instead.
        int bodyFontSize = ThemeSettings.bodyFontSize;
        int contactNameFontSize = ThemeSettings.contactNameFontSize;
        settingsTitle.setTextSize(bodyFontSize);
        messagingTitle.setTextSize(ThemeSettings.sectionSubtitleFontSize);
        clockLabel.setTextSize(ThemeSettings.dateFontSize);
        fullScreenLabel.setTextSize(bodyFontSize);
        fullScreenOnOff.setTextSize(contactNameFontSize);
        clockOnOff.setTextSize(contactNameFontSize);
        clockSettingLabel.setTextSize(bodyFontSize);
        themeLabel.setTextSize(bodyFontSize);
        themeName.setTextSize(contactNameFontSize);
        systemNotificationsLabel.setTextSize(bodyFontSize);
        systemNotificationsOnOff.setTextSize(contactNameFontSize);
        deliveryDisplayText.setTextSize(contactNameFontSize);
        deliveryReportsLabel.setTextSize(bodyFontSize);
        deliveryReportsOnOff.setTextSize(contactNameFontSize);
        wakeUpLabel.setTextSize(contactNameFontSize);
        wakeUpOnOff.setTextSize(contactNameFontSize);
        dateFormatLabel.setTextSize(bodyFontSize);
        dateFormatOnOff.setTextSize(contactNameFontSize);
        keyboardEnterActionLabel.setTextSize(bodyFontSize);
        keyboardEnterActionValue.setTextSize(contactNameFontSize);
        signatureLabel.setTextSize(bodyFontSize);
        signatureCustomize.setTextSize(contactNameFontSize);
        systemFontsLabel.setTextSize(bodyFontSize);
        systemFontsCustomize.setTextSize(contactNameFontSize);
        timestampLabel.setTextSize(bodyFontSize);
        fixSmsTimestamp.setTextSize(contactNameFontSize);
        systemFontType.setTextSize(bodyFontSize);
        mainBodyFontType.setTextSize(contactNameFontSize);
        conversationBodyFontType.setTextSize(contactNameFontSize);
        popupLabel.setTextSize(contactNameFontSize);
        popupOnOff.setTextSize(contactNameFontSize);

        String defaultAccentColorName = getResources().getString(R.string.blue);
        // A missing "theme" key counts as dark. A missing accent name falls back to the localized
        // word for blue.
        String theme = preferences.getString("theme", "dark");
        String accentColorName = preferences.getString("accent_color_name", defaultAccentColorName);
        // Any stored theme other than "dark" is shown as light.
        String themeName = !"dark".equals(theme) ? getResources().getString(R.string.light) : getResources().getString(R.string.dark);
        int grey = getResources().getColor(R.color.grey);

        // toHexString of an ARGB int gives eight hex digits when the alpha byte is at least 0x10.
        // substring(2) then drops the alpha to leave RRGGBB for the HTML font tag. For example,
        // 0xFF808080 gives "ff808080" and then "808080".
        String greyHtmlColor = "<font color='#" + Integer.toHexString(grey).substring(2) + "'> ";
        String defaultHtmlColor = "<font color='#" + Integer.toHexString(ThemeSettings.baseColor).substring(2) + "'> ";
        String with = getResources().getString(R.string.with);
        String accentHtmlColor = "<font color='#" + Integer.toHexString(ThemeSettings.accentColor).substring(2) + "'> ";
        // The label reads as three coloured parts: the theme name in grey, the word "with" in the
        // base colour, and the accent colour name in the accent colour.
        String themePlusAccentColor = greyHtmlColor + themeName + " </font>" + defaultHtmlColor + " " + with + " </font>" +
                accentHtmlColor + accentColorName + " </font>";
        Spanned result = android.text.Html.fromHtml(themePlusAccentColor);
        // The local themeName string shadows the field, so this. is needed to reach the TextView.
        this.themeName.setText(result);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme background is set before super.onCreate and set again later by applyTheme.
        getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        TransitionHelper.getInstance().applyFadeTransition(this);

        // Sets the shared static preferences that every commit helper uses.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        settingsTitle = (TextView) findViewById(R.id.text_settings);
        messagingTitle = (TextView) findViewById(R.id.text_messaging);
        clockLabel = (TextView) findViewById(R.id.text_clock);
        fullScreenLabel = (TextView) findViewById(R.id.text_setting_full_screen);
        fullScreenOnOff = (TextView) findViewById(R.id.text_setting_full_screen_on_off);
        animationNewItemLabel = (TextView) findViewById(R.id.text_settings_animation_new_item_on_screen);
        animationOnOff = (TextView) findViewById(R.id.text_settings_animation_new_item_on_screen_on_off);
        clockSettingLabel = (TextView) findViewById(R.id.text_setting_clock);
        clockOnOff = (TextView) findViewById(R.id.text_setting_clock_on_off);
        themeLabel = (TextView) findViewById(R.id.text_setting_theme);
        themeName = (TextView) findViewById(R.id.text_setting_theme_name);
        systemNotificationsLabel = (TextView) findViewById(R.id.text_setting_system_notifications);
        systemNotificationsOnOff = (TextView) findViewById(R.id.text_setting_system_notifications_on_off);
        vibrationLabel = (TextView) findViewById(R.id.text_setting_system_notifications_vibration);
        vibrationOnOff = (TextView) findViewById(R.id.text_setting_system_notifications_vibration_on_off);
        toneLabel = (TextView) findViewById(R.id.text_setting_system_notifications_tone);
        toneCustomize = (TextView) findViewById(R.id.text_setting_system_notifications_tone_customize);
        toneOnOff = (TextView) findViewById(R.id.text_setting_system_notifications_tone_on_off);
        ledLabel = (TextView) findViewById(R.id.text_setting_system_notifications_led);
        ledOnOff = (TextView) findViewById(R.id.text_setting_system_notifications_led_on_off);
        popupLabel = (TextView) findViewById(R.id.text_setting_system_notifications_popup);
        popupOnOff = (TextView) findViewById(R.id.text_setting_system_notifications_popup_on_off);
        wakeUpLabel = (TextView) findViewById(R.id.text_setting_system_notifications_wakeup);
        wakeUpOnOff = (TextView) findViewById(R.id.text_setting_system_notifications_wakeup_on_off);
        toneLayout = findViewById(R.id.notification_tone_layout);
        vibrationLayout = findViewById(R.id.notification_vibration_layout);
        ledLayout = findViewById(R.id.notification_led_layout);
        popupLayout = findViewById(R.id.notification_popup_layout);
        deliveryDisplayText = (TextView) findViewById(R.id.text_setting_delivery_reports_display);
        keyboardEnterActionLabel = (TextView) findViewById(R.id.text_setting_keyboard_enter_action);
        keyboardEnterActionValue = (TextView) findViewById(R.id.text_setting_keyboard_enter_action_hide_keyboard_or_send);
        deliveryReportsLabel = (TextView) findViewById(R.id.text_setting_delivery_reports);
        deliveryReportsOnOff = (TextView) findViewById(R.id.text_setting_delivery_reports_on_off);
        dateFormatLabel = (TextView) findViewById(R.id.text_setting_date_format);
        dateFormatOnOff = (TextView) findViewById(R.id.text_setting_date_format_american_europe);
        signatureLabel = (TextView) findViewById(R.id.text_setting_signature);
        signatureCustomize = (TextView) findViewById(R.id.text_setting_signature_customize);
        systemFontsLabel = (TextView) findViewById(R.id.text_setting_system_fonts);
        systemFontsCustomize = (TextView) findViewById(R.id.text_setting_system_fonts_customize);
        systemFontType = (TextView) findViewById(R.id.text_setting_system_font_type);
        mainBodyFontType = (TextView) findViewById(R.id.text_setting_system_font_main_body_type);
        conversationBodyFontType = (TextView) findViewById(R.id.text_setting_system_font_conversation_body_type);
        timestampLabel = (TextView) findViewById(R.id.text_settings_timestamp);
        fixSmsTimestamp = (TextView) findViewById(R.id.text_settings_fix_sms_timestamp);
        donateLabel = (TextView) findViewById(R.id.text_setting_donate);
        donateGo = (TextView) findViewById(R.id.text_setting_donate_go);
        feedbackLabel = (TextView) findViewById(R.id.text_setting_feedback);
        feedbackGo = (TextView) findViewById(R.id.text_setting_feedback_go);

        Typeface regularFont = ThemeSettings.getRegularFont();
        Typeface lightFont = ThemeSettings.getLightFont();

        // Fonts are applied only when the title does not already use the regular font, so the
        // whole group is skipped when it does. The title gets the regular font, and every other
        // bound view gets the light font.
        if (settingsTitle.getTypeface() == null || !settingsTitle.getTypeface().equals(regularFont)) {
            settingsTitle.setTypeface(regularFont);
            clockLabel.setTypeface(lightFont);
            messagingTitle.setTypeface(lightFont);
            fullScreenLabel.setTypeface(lightFont);
            fullScreenOnOff.setTypeface(lightFont);
            animationNewItemLabel.setTypeface(lightFont);
            animationOnOff.setTypeface(lightFont);
            clockSettingLabel.setTypeface(lightFont);
            clockOnOff.setTypeface(lightFont);
            themeLabel.setTypeface(lightFont);
            themeName.setTypeface(lightFont);
            systemNotificationsLabel.setTypeface(lightFont);
            systemNotificationsOnOff.setTypeface(lightFont);
            vibrationLabel.setTypeface(lightFont);
            vibrationOnOff.setTypeface(lightFont);
            toneLabel.setTypeface(lightFont);
            toneCustomize.setTypeface(lightFont);
            toneOnOff.setTypeface(lightFont);
            ledLabel.setTypeface(lightFont);
            ledOnOff.setTypeface(lightFont);
            popupLabel.setTypeface(lightFont);
            popupOnOff.setTypeface(lightFont);
            wakeUpLabel.setTypeface(lightFont);
            wakeUpOnOff.setTypeface(lightFont);
            deliveryDisplayText.setTypeface(lightFont);
            keyboardEnterActionLabel.setTypeface(lightFont);
            keyboardEnterActionValue.setTypeface(lightFont);
            deliveryReportsLabel.setTypeface(lightFont);
            deliveryReportsOnOff.setTypeface(lightFont);
            dateFormatLabel.setTypeface(lightFont);
            dateFormatOnOff.setTypeface(lightFont);
            signatureLabel.setTypeface(lightFont);
            signatureCustomize.setTypeface(lightFont);
            systemFontsLabel.setTypeface(lightFont);
            systemFontsCustomize.setTypeface(lightFont);
            timestampLabel.setTypeface(lightFont);
            fixSmsTimestamp.setTypeface(lightFont);
            systemFontType.setTypeface(lightFont);
            mainBodyFontType.setTypeface(lightFont);
            conversationBodyFontType.setTypeface(lightFont);
            donateLabel.setTypeface(lightFont);
            donateGo.setTypeface(lightFont);
            feedbackLabel.setTypeface(lightFont);
            feedbackGo.setTypeface(lightFont);
        }

        // Runs after the views are bound, because it dereferences nearly all of them.
        applyTheme();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops the ClockUpdater singleton while the screen is not in front. onResume gives it the
        // clock label again.
        ClockUpdater.getInstance(this).stop();
    }


    /**
     * These static bridges let other classes reach the private install check, the launcher and the
     * timestamp view.
     */
    public static boolean checkSmsFixInstalled(ActivitySettings activitySettings) {
        return activitySettings.isSmsFixInstalled();
    }

    public static void launchSmsFix(ActivitySettings activitySettings) {
        activitySettings.openSmsFixApp();
    }

    public static TextView getFixSmsTimestamp(ActivitySettings activitySettings) {
        return activitySettings.fixSmsTimestamp;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reattaches the clock on each resume, pairing with the stop in onPause.
        ClockUpdater.getInstance(this).setClockView(clockLabel);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();

        // themeValues and currentTheme come from two separate loadPurchase calls. Only
        // currentTheme drives the notification default below.
        themeValues = ThemeSettings.getHelper().loadPurchase();

        // New listeners are created and attached on every start, replacing the previous ones. Each
        // receives this activity so it can use the static accessors.
        fullScreenOnOff.setOnClickListener(new FullscreenToggleListener(this));
        animationOnOff.setOnClickListener(new AnimationToggleListener(this));
        clockOnOff.setOnClickListener(new Clock24ToggleListener(this));
        dateFormatOnOff.setOnClickListener(new DateFormatToggleListener(this));
        themeName.setOnClickListener(new ThemeClickListener(this));
        systemNotificationsOnOff.setOnClickListener(new NotificationsToggleListener(this));
        vibrationOnOff.setOnClickListener(new VibrationToggleListener(this));
        toneOnOff.setOnClickListener(new ToneToggleListener(this));
        ledOnOff.setOnClickListener(new LedToggleListener(this));
        popupOnOff.setOnClickListener(new PopupToggleListener(this));
        ledLabel.setOnClickListener(new LedColorPickerClickListener(this));
        toneCustomize.setOnClickListener(new ToneCustomizeClickListener(this));
        keyboardEnterActionValue.setOnClickListener(new ModeCycleClickListener(this));
        deliveryReportsOnOff.setOnClickListener(new ThreeStateCycleClickListener(this));
        wakeUpOnOff.setOnClickListener(new WakeUpToggleListener(this));
        systemFontsCustomize.setOnClickListener(new FontSizeClickListener(this));
        mainBodyFontType.setOnClickListener(new FontStyleToggleListener(this));
        conversationBodyFontType.setOnClickListener(new SecondFontStyleToggleListener(this));
        fixSmsTimestamp.setOnClickListener(new InstallSmsFixClickListener(this));
        donateGo.setOnClickListener(new SettingsDonationsClickListener(this));
        feedbackGo.setOnClickListener(new FeedbackListener(this));

        String[] currentTheme = ThemeSettings.getHelper().loadPurchase();

        // Defaults used when a key is absent: fullscreen, animation and wake-up off, 24-hour clock
        // and month/day order on, display mode 1, and both font types light (2).
        fullScreen = preferences.getBoolean("fullscreen", false);
        animationNewItemOnScreen = preferences.getBoolean("animation_new_item_on_screen", false);
        clock24 = preferences.getBoolean("clock24", true);
        dateFormat = preferences.getBoolean("date_format", true);
        wakeUp = preferences.getBoolean("wake_up", false);
        deliveryDisplay = preferences.getInt("delivery_display", 1);
        fontTypeMain = preferences.getInt("font_type_main", 2);
        fontTypeConversation = preferences.getInt("font_type_conversation", 2);

        // Older versions stored some of these settings as booleans; migrate them to ints
        try
        {
            // getInt throws ClassCastException when the key holds a boolean, which sends control
            // to the migration below.
            deliveryReport = preferences.getInt("delivery_report", 0);
        }
        catch (Exception ex)
        {
            // A stored boolean true becomes 1 (on with tone) and false becomes 0 (off), as the
            // sending service reads a boolean.
            deliveryReport = preferences.getBoolean("delivery_report", false) ? 1 : 0;

            // The remove is committed before the put, so the key no longer holds the boolean when
            // the int is written. The same editor is used for both commits.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("delivery_report");
            editor.commit();
            editor.putInt("delivery_report", deliveryReport);
            editor.commit();
        }

        try
        {
            // With no stored value, the default is true only when loadPurchase returned an array
            // whose second element equals ThemeSettings.hashWithSalt of its first. A null array
            // gives false.
            systemNotifications =
                    preferences.getBoolean("system_notifications", currentTheme == null ? false : ThemeSettings.hashWithSalt(currentTheme[0]).equals(currentTheme[1]));
        }
        catch (Exception ex)
        {
            // Reached when the key holds a non-boolean value. The value is recomputed the same way
            // and rewritten as a boolean.
            systemNotifications =
                    currentTheme == null ? false : ThemeSettings.hashWithSalt(currentTheme[0]).equals(currentTheme[1]);

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("system_notifications");
            editor.commit();
            editor.putBoolean("system_notifications", systemNotifications);
            editor.commit();
        }

        // The four sub-options all default to on when their keys are absent.
        vibration = preferences.getBoolean("system_notifications_vibration", true);
        tone = preferences.getBoolean("system_notifications_tone", true);
        led = preferences.getBoolean("system_notifications_led", true);
        popup = preferences.getBoolean("system_notifications_popup", true);
        // Saves systemNotifications and sets the sub-option rows before the labels below are
        // filled in.
        refreshNotificationViews();

        try
        {
            keyboardAction = preferences.getInt("keyboard_action", 0);
        }
        catch (Exception ex)
        {
            // An old boolean true maps to 0 (hide keyboard) and false to 1 (send message). The key
            // is then rewritten as an int with the same two commits.
            keyboardAction = preferences.getBoolean("keyboard_action", true) ? 0 : 1;

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("keyboard_action");
            editor.commit();
            editor.putInt("keyboard_action", keyboardAction);
            editor.commit();
        }

        // refreshNotificationViews already set the systemNotifications label; it is set again here
        // with the same value.
        setOnOffText(fullScreenOnOff, fullScreen);
        setOnOffText(clockOnOff, clock24);
        setOnOffText(wakeUpOnOff, wakeUp);
        setOnOffText(animationOnOff, animationNewItemOnScreen);
        setOnOffText(systemNotificationsOnOff, systemNotifications);
        setOnOffText(vibrationOnOff, vibration);
        setOnOffText(toneOnOff, tone);
        setOnOffText(ledOnOff, led);
        setOnOffText(popupOnOff, popup);

        // Each update call below, except the date format one, also commits its value. Opening the
        // screen therefore writes the current values back, including defaults that were missing.
        updateDateFormatView(dateFormat);
        updateDeliveryReportView(deliveryReport);
        updateDeliveryDisplayView(deliveryDisplay);

        updateKeyboardActionView(keyboardAction);
        updateFontMainView(fontTypeMain);
        updateFontConversationView(fontTypeConversation);

        // The flag is read and cleared together, so the theme is reapplied at most once for each
        // time ThemeSettings.colorsReady is set.
        boolean colorsReady = ThemeSettings.colorsReady;

        ThemeSettings.colorsReady = false;

        if (colorsReady) {
            applyTheme();
        }

        // Starts FixSmsStatusUpdater on a new thread on every start, giving it this activity.
        new Thread(new FixSmsStatusUpdater(this)).start();

        // The LED colour defaults to the theme's accent colour. Its RGB part, trimmed with the
        // same substring(2) as in applyTheme, colours the word LED, which String.format places
        // into the localized pattern.
        int ledColor = preferences.getInt("led_color", ThemeSettings.accentColor);
        Resources resources = getResources();
        String pattern = resources.getString(R.string._is);
        String colorText = "<font color='#" + Integer.toHexString(ledColor).substring(2) + "'>";
        String ledSuffix = colorText + resources.getString(R.string.led) + "</font>";
        String ledLabelText = String.format(pattern, ledSuffix);
        Spanned result = android.text.Html.fromHtml(ledLabelText);
        ledLabel.setText(result);
    }

    /**
     * The static accessor pairs from here on expose single fields to other classes. The setters
     * change only the field; they neither write preferences nor update views. Those are separate
     * steps, through the apply methods, saveBoolean or refreshNotifications.
     */
    public static int getFontTypeConversation(ActivitySettings activitySettings) {
        return activitySettings.fontTypeConversation;
    }

    /**
     * 1 sets the regular font and 2 the light font on the preview. Other values leave the font
     * unchanged but are still committed.
     */
    private void updateFontMainView(int fontTypeMain) {
        switch (fontTypeMain)
        {
            case 1:
                mainBodyFontType.setTypeface(ThemeSettings.getRegularFont());
                break;
            case 2:
                mainBodyFontType.setTypeface(ThemeSettings.getLightFont());
                break;
        }

        commitInt("font_type_main", fontTypeMain);
    }

    /**
     * Same mapping as updateFontMainView, applied to the conversation preview and saved under
     * "font_type_conversation".
     */
    private void updateFontConversationView(int fontTypeConversation) {
        switch (fontTypeConversation)
        {
            case 1:
                conversationBodyFontType.setTypeface(ThemeSettings.getRegularFont());
                break;
            case 2:
                conversationBodyFontType.setTypeface(ThemeSettings.getLightFont());
                break;
        }

        commitInt("font_type_conversation", fontTypeConversation);
    }

    public static TextView getClockLabel(ActivitySettings activitySettings) {
        return activitySettings.clockLabel;
    }

    /**
     * These apply methods run the private update methods, which both refresh the view and commit
     * the value. The exception is applyDateFormat, which only updates the text.
     */
    public static void applyFontMain(ActivitySettings activitySettings, int fontTypeMain) {
        activitySettings.updateFontMainView(fontTypeMain);
    }

    public static void applyFontConversation(ActivitySettings activitySettings, int fontTypeConversation) {
        activitySettings.updateFontConversationView(fontTypeConversation);
    }

    public static void applyDateFormat(ActivitySettings activitySettings, boolean dateFormat) {
        activitySettings.updateDateFormatView(dateFormat);
    }

    public static void applyDeliveryReport(ActivitySettings activitySettings, int deliveryReport) {
        activitySettings.updateDeliveryReportView(deliveryReport);
    }

    public static void applyKeyboardAction(ActivitySettings activitySettings, int keyboardAction) {
        activitySettings.updateKeyboardActionView(keyboardAction);
    }

    /**
     * setFullScreen does not change the window; applyFullScreen reads the stored preference
     * instead.
     */
    public static void setFullScreen(ActivitySettings activitySettings, boolean fullScreen) {
        activitySettings.fullScreen = fullScreen;
    }

    public static boolean isFullScreen(ActivitySettings activitySettings) {
        return activitySettings.fullScreen;
    }

    public static void setAnimationNewItemOnScreen(ActivitySettings activitySettings, boolean animationNewItemOnScreen) {
        activitySettings.animationNewItemOnScreen = animationNewItemOnScreen;
    }

    public static boolean isAnimationNewItemOnScreen(ActivitySettings activitySettings) {
        return activitySettings.animationNewItemOnScreen;
    }

    public static int getKeyboardAction(ActivitySettings activitySettings) {
        return activitySettings.keyboardAction;
    }

    public static void applyOnOffText(ActivitySettings activitySettings, TextView textView, boolean onOff) {
        activitySettings.setOnOffText(textView, onOff);
    }

    public static boolean isWakeUp(ActivitySettings activitySettings) {
        return activitySettings.wakeUp;
    }

    public static void setWakeUp(ActivitySettings activitySettings, boolean wakeUp) {
        activitySettings.wakeUp = wakeUp;
    }

    public static boolean isDateFormat(ActivitySettings activitySettings) {
        return activitySettings.dateFormat;
    }

    public static void setFontTypeConversation(ActivitySettings activitySettings, int fontTypeConversation) {
        activitySettings.fontTypeConversation = fontTypeConversation;
    }

    public static void setFontTypeMain(ActivitySettings activitySettings, int fontTypeMain) {
        activitySettings.fontTypeMain = fontTypeMain;
    }

    public static void setSystemNotifications(ActivitySettings activitySettings, boolean systemNotifications) {
        activitySettings.systemNotifications = systemNotifications;
    }

    public static void setVibration(ActivitySettings activitySettings, boolean vibration) {
        activitySettings.vibration = vibration;
    }

    public static void setTone(ActivitySettings activitySettings, boolean tone) {
        activitySettings.tone = tone;
    }

    public static void setPopup(ActivitySettings activitySettings, boolean popup) {
        activitySettings.popup = popup;
    }

    public static void setLed(ActivitySettings activitySettings, boolean led) {
        activitySettings.led = led;
    }

    public static boolean isSystemNotifications(ActivitySettings activitySettings) {
        return activitySettings.systemNotifications;
    }

    public static boolean isVibration(ActivitySettings activitySettings) {
        return activitySettings.vibration;
    }

    public static boolean isTone(ActivitySettings activitySettings) {
        return activitySettings.tone;
    }

    public static boolean isLed(ActivitySettings activitySettings) {
        return activitySettings.led;
    }

    public static boolean isPopup(ActivitySettings activitySettings) {
        return activitySettings.popup;
    }

    public static boolean isSignatureEnabled(ActivitySettings activitySettings) {
        return activitySettings.signatureEnabled;
    }

    public static void setSignatureEnabled(ActivitySettings activitySettings, boolean signatureEnabled) {
        activitySettings.signatureEnabled = signatureEnabled;
    }

    public static void setDeliveryReport(ActivitySettings activitySettings, int deliveryReport) {
        activitySettings.deliveryReport = deliveryReport;
    }

    public static void setDateFormat(ActivitySettings activitySettings, boolean dateFormat) {
        activitySettings.dateFormat = dateFormat;
    }

    public static void setKeyboardAction(ActivitySettings activitySettings, int keyboardAction) {
        activitySettings.keyboardAction = keyboardAction;
    }

    /**
     * Returns the array loaded in onStart. It is null before the first start, or when loadPurchase
     * returned null.
     */
    public static String[] getThemeValues(ActivitySettings activitySettings) {
        return activitySettings.themeValues;
    }

    public static int getDeliveryReport(ActivitySettings activitySettings) {
        return activitySettings.deliveryReport;
    }

    public static int getFontTypeMain(ActivitySettings activitySettings) {
        return activitySettings.fontTypeMain;
    }

    /**
     * These getters hand out the activity's own TextViews so that listeners can change their text.
     */
    public static TextView getFullScreenOnOff(ActivitySettings activitySettings) {
        return activitySettings.fullScreenOnOff;
    }

    public static TextView getAnimationOnOff(ActivitySettings activitySettings) {
        return activitySettings.animationOnOff;
    }

    public static TextView getClockOnOff(ActivitySettings activitySettings) {
        return activitySettings.clockOnOff;
    }

    public static TextView getWakeUpOnOff(ActivitySettings activitySettings) {
        return activitySettings.wakeUpOnOff;
    }

    public static TextView getPopupOnOff(ActivitySettings activitySettings) {
        return activitySettings.popupOnOff;
    }

    public static TextView getVibrationOnOff(ActivitySettings activitySettings) {
        return activitySettings.vibrationOnOff;
    }

    public static TextView getToneOnOff(ActivitySettings activitySettings) {
        return activitySettings.toneOnOff;
    }

    public static TextView getLedOnOff(ActivitySettings activitySettings) {
        return activitySettings.ledOnOff;
    }

    /**
     * Lets listeners re-run the save-and-show logic after changing the field with
     * setSystemNotifications.
     */
    public static void refreshNotifications(ActivitySettings activitySettings) {
        activitySettings.refreshNotificationViews();
    }
}
