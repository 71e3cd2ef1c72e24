/*
 * Turns a list of SmsMessage objects into chat-bubble rows for the conversation list. The
 * constructor reads the theme and preferences once to fix the bubble, text and secondary colors,
 * the date pattern and the body font. getView then picks one of two color schemes for each row by
 * message type and fills in the status text. The backing list is the one passed in and is shared
 * with ArrayAdapter, so add, remove and sort change it in place.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public final class ConversationAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	/**
	 * The same list given to super, so ArrayAdapter and this adapter see the same elements.
	 */
	private ArrayList<SmsMessage> items;
	
	private Typeface typeface;
    private Typeface defaultTypeface;
    private Typeface alternateTypeface;
    
    private SimpleDateFormat dateFormat;
    
    private int incomingBubbleColor;
    private int outgoingBubbleColor;
    private int incomingTextColor;
    private int outgoingTextColor;
    private int incomingSecondaryTextColor;
    private int outgoingSecondaryTextColor;
    
    private Resources resources;
    
    /**
     * Padding applied on one side of each row; set by setSidePadding and read in each getView, so
     * it affects only rows bound afterwards.
     */
    private int sidePadding;
    
	public ConversationAdapter(final Context context, ArrayList<SmsMessage> items) {
		super(context, 0, items);
		
		inflater = LayoutInflater.from(context);
		
		this.items = items;
		
		defaultTypeface = ThemeSettings.getRegularFont();
		alternateTypeface = ThemeSettings.getLightFont();
		
		resources = context.getResources();
		
		outgoingBubbleColor = ThemeSettings.accentColor;
		
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDarkEnabled = preferences.getBoolean("autodark", false);
        boolean isIncomingCustomSelected = preferences.getBoolean("incoming_message_bubble_color_on_off", false);
        // Precedence below: the preference read into isOutgoingCustomSelected wins, then autodark,
        // then a stored custom color, else the accent color.
        boolean isOutgoingCustomSelected = preferences.getBoolean("incoming_message_bubble_color_default_on_off", false);
        
        if (isOutgoingCustomSelected) {
        	incomingBubbleColor = outgoingBubbleColor;
        } else if (isDarkEnabled) {
        	incomingBubbleColor = ThemeSettings.getAdjustedAccentColor();
        } else if (isIncomingCustomSelected) {
        	// The stored color falls back to the integer of R.color.blue when none has been saved.
        	incomingBubbleColor = preferences.getInt("incoming_message_bubble_color", resources.getInteger(R.color.blue));
        } else {
        	incomingBubbleColor = outgoingBubbleColor;
        }
        
        // Example: a black bubble gets light grey dates and status, a white bubble grey, and any
        // other color black.
        if (outgoingBubbleColor == resources.getColor(android.R.color.black)) {
        	outgoingSecondaryTextColor = resources.getColor(R.color.light_grey);
        } else if (outgoingBubbleColor == resources.getColor(android.R.color.white)) {
        	outgoingSecondaryTextColor = resources.getColor(R.color.grey);
        } else {
        	outgoingSecondaryTextColor = resources.getColor(android.R.color.black);
        }
        
        // Only a white bubble gets black body text; every other bubble color, black included, gets
        // white.
        if (outgoingBubbleColor == resources.getColor(android.R.color.white)) {
        	outgoingTextColor = resources.getColor(android.R.color.black);
        } else {
        	outgoingTextColor = resources.getColor(android.R.color.white);
        }
        
        if (incomingBubbleColor == resources.getColor(android.R.color.black)) {
        	incomingSecondaryTextColor = resources.getColor(R.color.light_grey);
        } else if (incomingBubbleColor == resources.getColor(android.R.color.white)) {
        	incomingSecondaryTextColor = resources.getColor(R.color.grey);
        } else {
        	incomingSecondaryTextColor = resources.getColor(android.R.color.black);
        }
        
        if (incomingBubbleColor == resources.getColor(android.R.color.white)) {
        	incomingTextColor = resources.getColor(android.R.color.black);
        } else {
        	incomingTextColor = resources.getColor(android.R.color.white);
        }
        
        // Defaults to month-first when the preference is missing.
        boolean usMonthFirst = preferences.getBoolean("date_format", true);
        
        if (ThemeSettings.use24HourClock()) {
            if (usMonthFirst) {
                // Example: March 5 at 14:07 shows as "3/05, 14:07" here, and as "05/3, 14:07" with
                // the day first.
                dateFormat = new SimpleDateFormat("M/dd, H:mm", Locale.US);
            } else {
                dateFormat = new SimpleDateFormat("dd/M, H:mm", Locale.UK);
            }
        } else {
            if (usMonthFirst) {
                // The 12-hour pattern shows 2:07 in the afternoon as "3/05, 2:07PM".
                dateFormat = new SimpleDateFormat("M/dd, h:mma", Locale.US);
            } else {
                dateFormat = new SimpleDateFormat("dd/M, h:mma", Locale.UK);
            }
        }
        
        // The formatter keeps the zone that is the default when the adapter is built.
        dateFormat.setTimeZone(TimeZone.getDefault());
        
        // Preference value 2, which is also the default, selects the light font for message
        // bodies; any other value selects the regular font.
        if (2 == preferences.getInt("font_type_conversation", 2)) {
        	typeface = alternateTypeface;
        } else {
        	typeface = defaultTypeface;
        }
	}
	
	public final void sortConversations() {
	    // The sort relies on SmsMessage's natural ordering.
	    Collections.sort(items);
	}
	
	public final void setSidePadding(final int padding) {
	    sidePadding = padding;
	}
	
	/**
	 * Changes the list without calling notifyDataSetChanged, so the list view updates only when
	 * the caller notifies it; the same holds for removeMessages and sortConversations.
	 */
	public final void addMessages(ArrayList<SmsMessage> objects) {
	    items.addAll(objects);
	}
	
	public final SmsMessage getItemAt(int index) {
	    // Takes a list position starting at 1, so index must run from 1 to the item count.
	    return items.get(index-1);
	}
	
	public final ArrayList getItems() {
	    return items;
	}
	
	public final void removeMessages(ArrayList<SmsMessage> objects) {
	    // removeAll drops every element equal to any element in objects, so duplicates of a
	    // removed message go as well.
	    items.removeAll(objects);
	}
	
	@Override
	public final int getCount() {
	    return items.size();
	}
	
	/**
	 * Takes the adapter's own index; the list subtracts its header before asking, unlike the list
	 * positions that getItemAt takes.
	 */
	@Override
	public final Object getItem(int index) {
	    return items.get(index);
	}
	
	@Override
	public final long getItemId(int index) {
	    // The position doubles as the id, so an id changes when messages before it are added or
	    // removed.
	    return index;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end of the list returns convertView unchanged, which is null when
		// there was no row to recycle.
		if (position < items.size()) {
			ConversationRowHolder holder;

			// Views, fonts and sizes are set up only when a row is first inflated; recycled rows
			// reuse the holder stored in their tag.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.conversation_list_row, null);
				holder = new ConversationRowHolder();
				holder.bodyText = (TextView) convertView.findViewById(R.id.contacts_body);
				holder.dateText = (TextView) convertView.findViewById(R.id.contacts_date);
				holder.statusText = (TextView) convertView.findViewById(R.id.message_status);
				holder.bubble = convertView.findViewById(R.id.LinearLayout2);
				holder.arrowTop = convertView.findViewById(R.id.arrow_top);
				holder.arrowBottom = convertView.findViewById(R.id.arrow_bottom);
				holder.row = convertView.findViewById(R.id.contacts_list_row);
				
				holder.bodyText.setTypeface(typeface);
				holder.dateText.setTypeface(defaultTypeface);
				holder.statusText.setTypeface(defaultTypeface);
				holder.bodyText.setTextSize(ThemeSettings.bodyFontSize);
				holder.dateText.setTextSize(ThemeSettings.dateFontSize);
				holder.statusText.setTextSize(ThemeSettings.statusFontSize);

				convertView.setTag(holder);
			} else {
				holder = (ConversationRowHolder) convertView.getTag();
			}

			SmsMessage data = items.get(position);

			holder.bodyText.setText(data.body);
			holder.dateText.setText(dateFormat.format(data.timestamp));

			// Inbox messages get the scheme held in the outgoing* fields, the top arrow and right
			// padding; every type above inbox (sent, draft, outbox, failed, queued) gets the
			// incoming* scheme, the bottom arrow and left padding.
			if (data.type == Sms.MESSAGE_TYPE_INBOX) {
				holder.bodyText.setTextColor(outgoingTextColor);
				holder.bodyText.setLinkTextColor(outgoingTextColor);
				holder.dateText.setTextColor(outgoingSecondaryTextColor);
				holder.statusText.setTextColor(outgoingSecondaryTextColor);
				holder.bubble.setBackgroundColor(outgoingBubbleColor);
				holder.arrowTop.setVisibility(View.VISIBLE);
				holder.arrowBottom.setVisibility(View.INVISIBLE);
				holder.row.setPadding(0, 0, sidePadding, 0);
			} else if (data.type > Sms.MESSAGE_TYPE_INBOX) {
			    holder.bodyText.setTextColor(incomingTextColor);
			    holder.bodyText.setLinkTextColor(incomingTextColor);
			    holder.dateText.setTextColor(incomingSecondaryTextColor);
			    holder.statusText.setTextColor(incomingSecondaryTextColor);
				holder.bubble.setBackgroundColor(incomingBubbleColor);
				holder.arrowTop.setVisibility(View.INVISIBLE);
				holder.arrowBottom.setVisibility(View.VISIBLE);
				holder.row.setPadding(sidePadding, 0, 0, 0);
			}

			// Cleared first because a recycled row may still show an earlier message's status.
			holder.statusText.setText("");

			// A complete delivery status takes priority over the type; otherwise only the draft,
			// outbox, failed and queued types get a label, and all other types stay blank.
			if (data.status == Sms.STATUS_COMPLETE) {
				holder.statusText.setText(resources.getString(R.string.received));
			} else    
				switch (data.type) {
				case Sms.MESSAGE_TYPE_DRAFT:
					holder.statusText.setText(resources.getString(R.string.draft));
					break;

				case Sms.MESSAGE_TYPE_OUTBOX:
					holder.statusText.setText(resources.getString(R.string.outbox));
					break;

				case Sms.MESSAGE_TYPE_FAILED:
					holder.statusText.setText(resources.getString(R.string.failed));
					break;

				case Sms.MESSAGE_TYPE_QUEUED:
					holder.statusText.setText(resources.getString(R.string.queued));
					break;
				}

		}

		return convertView;
	}
}
