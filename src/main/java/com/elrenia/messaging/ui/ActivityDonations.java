/*
 * Shows the support-the-developer screen and starts in-app purchases for four fixed item codes.
 * onCreate binds the views, styles them from ThemeSettings, gets the AppLifecycleManager from the
 * application, and then calls updateDonationView. A button click maps to an item code, builds a
 * checksum payload, stores its hash, and drives the BillingHelper's fields directly to request and
 * launch a buy intent. The helper's asyncInProgress flag is set before the request and cleared
 * through endAsyncOperation on every path that does not launch. onActivityResult passes the result
 * back to the helper and refreshes the view; ClockUpdater is attached in onResume and stopped in
 * onPause.
 */
package com.elrenia.messaging.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrenia.messaging.MessagingMetro;
import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.settings.ActivitySettings;

import java.security.SecureRandom;
import java.util.List;

import unnamed.AppLifecycleManager;
import unnamed.PurchaseFlowListener;
import unnamed.BillingHelper;
import unnamed.PurchaseListener;
import unnamed.BillingResult;
import unnamed.ClockUpdater;
import unnamed.TransitionHelper;
import unnamed.ThemeSettings;

public class ActivityDonations  extends Activity {
	private TextView clockText;
	private TextView supportTitle;
	private TextView supportLine1;
	private TextView supportLine2;
	private TextView supportLine3;
	private TextView supportLine4;
	private TextView supportLine5;
	private TextView supportLine6;
	private TextView supportLine7;
	private TextView beerText;
	private TextView lunchText;
	private TextView dinnerText;
	private TextView concertText;
	
	private Button beerButton;
	private Button lunchButton;
	private Button dinnerButton;
	private Button concertButton;
	
	private View beerLayout;
	private View lunchLayout;
	private View dinnerLayout;
	private View concertLayout;
	
	private ScrollView scrollView;
	
	/**
	 * Set in onCreate before updateDonationView, which uses it for the list of purchased items.
	 */
	private AppLifecycleManager appLifecycleManager;
		
	// Whether or not we're in full screen mode
	private boolean fullScreenEnabled;

	
	/**
	 * Returns true only when a stored purchase exists and the salted hash of its first element
	 * equals its second; otherwise no view is changed.
	 */
	private boolean updateDonationView(){
		String[] userData = ThemeSettings.getHelper().loadPurchase();
		if(userData != null && ThemeSettings.hashWithSalt(userData[0]).equals(userData[1])){

			// Donating
			supportLine1.setText(R.string.support_the_developer_description_already_donated_line_1);
			supportLine1.setTextSize(getResources().getDimension( R.dimen.text_size_thank_you));
			// The later size, ThemeSettings.sectionSubtitleFontSize, is the one that takes effect.
			supportLine1.setTextSize(ThemeSettings.sectionSubtitleFontSize);
			supportLine2.setText(R.string.support_the_developer_description_already_donated_line_2);
			supportLine3.setText(R.string.support_the_developer_description_already_donated_line_3);
			supportLine4.setText(R.string.support_the_developer_description_already_donated_line_4);
			supportLine7.setVisibility(View.VISIBLE);
			
			// Get purchases done and  makes invisible
			List<String> donations = appLifecycleManager.getPurchasedItems();
			// Each returned code hides its matching row; codes other than the four item names are
			// ignored.
			for(String code : donations){
				if("beer".equals(code))
					beerLayout.setVisibility(View.GONE);
				else if("lunch".equals(code))
					lunchLayout.setVisibility(View.GONE);
				else if("dinner".equals(code))
					dinnerLayout.setVisibility(View.GONE);
				else if("concert".equals(code))
					concertLayout.setVisibility(View.GONE);
			}
			
			// If we have complete the donation make the phrase description invisble
			
			if(donations.size() == 4){
				// Counts list entries, so the line is hidden when exactly four entries come back.
				supportLine3.setVisibility(View.GONE);
			}
			
			// Returns to the top after the rows above may have changed.
			scrollView.scrollTo(0, 0);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      // Pass on the activity result to the helper for handling
	      appLifecycleManager.helper.handleActivityResult(requestCode, resultCode, data);
	      // Refreshes after the helper has handled the result, so a completed purchase is
	      // reflected on screen.
	      updateDonationView();
	}
	

	@Override
    public void onBackPressed() {
		finish();
		TransitionHelper.getInstance().applyFadeTransition(this);
    }
	
	public void onClick(View v){
		// Stays null for any other view, in which case the click does nothing.
		String code = null;
		if(v == beerButton){
			code = "beer";
		}
		else if(v == lunchButton){
			code = "lunch";
		}
		else if(v == dinnerButton){
			code = "dinner";
		}
		else if(v == concertButton){
			code = "concert";
		}
		
		if(code != null){
			// Launch the in-app billing purchase flow for the selected item
			AppLifecycleManager manager = appLifecycleManager;
			// The payload is built from the item code, package name and a fixed string, stored via
			// storeHash, and sent with the buy request.
			String payload = AppLifecycleManager.checksum(code, manager.packageName, "democraciaconstitucional");
			manager.storeHash(code, payload);
			BillingHelper helper = manager.helper;
			// Random request code from 0 to 1000 inclusive, saved on the helper before launch.
			int requestCode = new SecureRandom().nextInt(1001);
			PurchaseListener listener = new PurchaseFlowListener(manager);
			helper.checkSetupDone("launchPurchaseFlow");
			// A second purchase while one is pending throws out of onClick instead of starting
			// another flow.
			if(helper.asyncInProgress){
				throw new IllegalStateException("Can't start async operation (launchPurchaseFlow) because another async operation("
						+ helper.asyncOperation + ") is in progress.");
			}
			helper.asyncOperation = "launchPurchaseFlow";
			// Marked busy before the buy intent call; every path that ends the flow without
			// launching must clear this through endAsyncOperation.
			helper.asyncInProgress = true;
			new StringBuilder("Starting async operation: ").append("launchPurchaseFlow").toString();
			helper.logDebug();
			// The two literals never match, so execution always takes the buy-intent branch.
			if("inapp".equals("subs") && !helper.subscriptionsSupported){
				listener.onIabPurchaseFinished(new BillingResult(-1009, "Subscriptions are not available."), null);
			}
			else{
				try{
					String constructingMessage = "Constructing buy intent for " + code + ", item type: inapp";
					helper.logDebug();
					// Requests a buy intent with API version 3 for an inapp item, attaching the
					// payload.
					Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), code, "inapp", payload);
					// The response code may come back as Integer or Long
					Object responseObject = buyIntentBundle.get("RESPONSE_CODE");
					int response;
					// A missing response code is treated as 0, the success path.
					if(responseObject == null){
						helper.logDebug();
						response = 0;
					}
					else if(responseObject instanceof Integer){
						response = (Integer) responseObject;
					}
					else{
						if(!(responseObject instanceof Long)){
							helper.logError("Unexpected type for bundle response code.");
							helper.logError(responseObject.getClass().getName());
							throw new RuntimeException("Unexpected type for bundle response code: "
									+ responseObject.getClass().getName());
						}
						// A Long response code is narrowed to int.
						response = (int) ((Long) responseObject).longValue();
					}
					// A nonzero code notifies the listener and clears the busy flag, since nothing
					// is launched.
					if(response != 0){
						helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
						listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
						helper.endAsyncOperation();
					}
					else{
						PendingIntent buyIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
						String launchingMessage = "Launching buy intent for " + code + ". Request code: " + requestCode;
						helper.logDebug();
						// The request code, listener and item type are stored on the helper before
						// launch; the busy flag stays set while the purchase screen is open.
						helper.requestCode = requestCode;
						helper.purchaseListener = listener;
						helper.itemType = "inapp";
						// The outcome comes back through onActivityResult with this request code.
						startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					}
				}
				catch(IntentSender.SendIntentException e){
					helper.logError("SendIntentException while launching purchase flow for sku " + code);
					e.printStackTrace();
					// Launch failures report to the listener and clear the busy flag, so a new
					// purchase can be started.
					listener.onIabPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
					helper.endAsyncOperation();
				}
				catch(RemoteException e){
					helper.logError("RemoteException while launching purchase flow for sku " + code);
					e.printStackTrace();
					listener.onIabPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
					helper.endAsyncOperation();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donations);
		
		TransitionHelper.getInstance().applyFadeTransition(this);
		
		// Initialize theme settings
	    ThemeSettings.initialize(getApplicationContext());
	    
    	clockText = (TextView) findViewById(R.id.text_clock);
    	supportTitle = (TextView) findViewById(R.id.text_support);
    	supportLine1 = (TextView) findViewById(R.id.text_support_description_line_1);
    	supportLine2 = (TextView) findViewById(R.id.text_support_description_line_2);
    	supportLine3 = (TextView) findViewById(R.id.text_support_description_line_3);
    	supportLine4 = (TextView) findViewById(R.id.text_support_description_line_4);
    	supportLine5 = (TextView) findViewById(R.id.text_support_description_line_5);
    	supportLine6 = (TextView) findViewById(R.id.text_support_description_line_6);
    	supportLine7 = (TextView) findViewById(R.id.text_support_description_line_7);
    	
    	beerButton = (Button) findViewById(R.id.donation_beer_button);
    	beerText = (TextView) findViewById(R.id.donation_beer_text);
    	lunchButton = (Button) findViewById(R.id.donation_lunch_button);
    	lunchText = (TextView) findViewById(R.id.donation_lunch_text);
    	dinnerButton = (Button) findViewById(R.id.donation_dinner_button);
    	dinnerText = (TextView) findViewById(R.id.donation_dinner_text);
    	concertButton = (Button) findViewById(R.id.donation_concert_button);
    	concertText = (TextView) findViewById(R.id.donation_concert_text);
    	
    	beerLayout = findViewById(R.id.layout_beer);
    	lunchLayout = findViewById(R.id.layout_lunch);
    	dinnerLayout = findViewById(R.id.layout_dinner);
    	concertLayout = findViewById(R.id.layout_concert);
    	
    	scrollView = (ScrollView) findViewById(R.id.layout_scroll);
    	
	    Typeface regular = ThemeSettings.getRegularFont();
	    Typeface light = ThemeSettings.getLightFont();

	    // Fonts are applied only when the clock's typeface is not already the light font.
	    if(clockText.getTypeface() == null || clockText.getTypeface() != light){
	    	clockText.setTypeface(light);
	    	supportTitle.setTypeface(regular);
	    	supportLine1.setTypeface(light);
	    	supportLine2.setTypeface(light);
	    	supportLine3.setTypeface(light);
	    	supportLine4.setTypeface(light);
	    	supportLine5.setTypeface(light);
	    	supportLine6.setTypeface(light);
	    	supportLine7.setTypeface(light);
	    	beerButton.setTypeface(regular);
	    	beerText.setTypeface(light);
	    	lunchButton.setTypeface(regular);
	    	lunchText.setTypeface(light);
	    	dinnerButton.setTypeface(regular);
	    	dinnerText.setTypeface(light);
	    	concertButton.setTypeface(regular);
	    	concertText.setTypeface(light);
	    }
	    
        Window window = getWindow();
        // The window background comes from the current theme resource.
        window.setBackgroundDrawableResource(ThemeSettings.themeId);
        
        ColorStateList textColor = ThemeSettings.primaryTextColors;
        int buttonResource = ThemeSettings.buttonSelector;
        ColorStateList buttonTextColor = ThemeSettings.buttonTextColors;
        clockText.setTextColor(textColor);
        supportTitle.setTextColor(textColor);
    	supportLine1.setTextColor(textColor);
    	supportLine2.setTextColor(textColor);
    	supportLine3.setTextColor(textColor);
    	supportLine4.setTextColor(textColor);
    	supportLine5.setTextColor(textColor);
    	supportLine6.setTextColor(textColor);
    	supportLine7.setTextColor(textColor);
    	beerButton.setTextColor(buttonTextColor);
    	beerText.setTextColor(textColor);
    	lunchButton.setTextColor(buttonTextColor);
    	lunchText.setTextColor(textColor);
    	dinnerButton.setTextColor(buttonTextColor);
    	dinnerText.setTextColor(textColor);
    	concertButton.setTextColor(buttonTextColor);
    	concertText.setTextColor(textColor);
        beerButton.setBackgroundResource(buttonResource);
    	lunchButton.setBackgroundResource(buttonResource);
    	dinnerButton.setBackgroundResource(buttonResource);
    	concertButton.setBackgroundResource(buttonResource);
    	

       	int bodyFontSize = ThemeSettings.bodyFontSize;
       	int contextSectionFontSize = ThemeSettings.contextSectionFontSize;

       	supportTitle.setTextSize(bodyFontSize);
    	supportLine1.setTextSize(contextSectionFontSize);
    	supportLine2.setTextSize(contextSectionFontSize);
    	supportLine3.setTextSize(contextSectionFontSize);
    	supportLine4.setTextSize(contextSectionFontSize);
    	supportLine5.setTextSize(contextSectionFontSize);
    	supportLine6.setTextSize(contextSectionFontSize);
    	supportLine7.setTextSize(contextSectionFontSize);
    	beerButton.setTextSize(contextSectionFontSize);
    	beerText.setTextSize(bodyFontSize);
    	lunchButton.setTextSize(contextSectionFontSize);
    	lunchText.setTextSize(bodyFontSize);
    	dinnerButton.setTextSize(contextSectionFontSize);
    	dinnerText.setTextSize(bodyFontSize);
    	concertButton.setTextSize(contextSectionFontSize);
    	concertText.setTextSize(bodyFontSize);
    	

	    		

	    // Make fullscreen if enabled
        fullScreenEnabled = ActivitySettings.applyFullScreen(this);
       
       	// Must be fetched before updateDonationView below, which reads it.
       	appLifecycleManager = ((MessagingMetro)getApplication()).getService();
        // The clock is shown only in full-screen mode.
        if (!fullScreenEnabled) {
        	clockText.setVisibility(View.GONE);
	    }
  
        updateDonationView();
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 1 builds the non-cancelable already-donated message; other ids return null.
            case 1:
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setPositiveButton(android.R.string.ok, null)
                	.setCancelable(false)
                	.setMessage(getResources().getString(R.string.support_the_developer_description_already_donated_line_5));
            	dialog = builder.create();
            	break;
            default:
                break;
        }

        return dialog;
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Close the database and release the helper
       	ThemeSettings.helper.database.close();
       	// After this, code that reads ThemeSettings.helper sees null until it is set again.
       	ThemeSettings.helper = null;
    }
	
    @Override
    protected void onPause() {
        ClockUpdater clockUpdater = ClockUpdater.getInstance(this);
        // Stops clock updates while the screen is not visible; onResume reattaches the view.
        clockUpdater.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // We set the clock view with the clock updater that will update it continuously while we're in visible
        ClockUpdater clockUpdater = ClockUpdater.getInstance(this);
        clockUpdater.setClockView(clockText);

    }
}
