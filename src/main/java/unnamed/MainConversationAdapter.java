/*
 * Binds MessageThread items to conversation rows showing a name, a body or draft line, a date and,
 * for group threads, a recipient list. Fonts, colours and formats are read once from ThemeSettings
 * and the default preferences in the constructor. getView formats dates through a per-adapter
 * cache and passes recipient text to RecipientFormatter. When names need resolving, it starts a
 * RecipientLoader and tags both name views with it, so a recycled row can tell a stale result
 * apart.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

public final class MainConversationAdapter extends ArrayAdapter
{
    private static String draftLabel;
    /**
     * Both date formatters are static and shared by every adapter; setTimeZone in the constructor
     * changes them for all instances.
     */
    private static final SimpleDateFormat ukDateFormat = new SimpleDateFormat("dd/M", Locale.UK);
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("M/dd", Locale.US);
    private String dateText;
    private Timestamp timestamp;
    private SimpleDateFormat timeFormat;
    private RecipientFormatter recipientFormatter;
    private ArrayList items;
    /**
     * Maps a Timestamp's hashCode to its formatted date text, so a row whose key is already cached
     * skips formatting.
     */
    private SparseArray dateCache;
    private boolean use24Hour;
    private SimpleDateFormat dateFormat;
    private LayoutInflater inflater;
    private int currentDayOfYear;
    private int currentYear;
    private Typeface dateTypeface;
    private Typeface nameTypeface;
    private int greyColor;
    private int accentColor;
    private boolean animateNewItems;
    private Typeface bodyTypeface;
	Context context;

    public MainConversationAdapter(Context context, ArrayList items, RecipientFormatter recipientFormatter)
    {
        super(context, 0, items);
        this.context = context;
        this.recipientFormatter = recipientFormatter;
        this.items = items;
        dateCache = new SparseArray(items.size());
        use24Hour = ThemeSettings.use24HourClock();
        // draftLabel is static, so each new adapter overwrites it for all instances.
        draftLabel = context.getResources().getString(R.string.draft);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // date_format defaults to true, which selects month-first M/dd; false selects dd/M, so 5
        // March shows as 3/05 or 05/3.
        boolean shortdate = preferences.getBoolean("date_format", true);
        if(shortdate)
            dateFormat = shortDateFormat;
        else
            dateFormat = ukDateFormat;
        dateFormat.setTimeZone(TimeZone.getDefault());
        inflater = LayoutInflater.from(context);
        Calendar calendar = Calendar.getInstance();
        // YEAR and DAY_OF_YEAR are taken once, so the "today"
        // check goes stale after midnight until a new adapter is built. DAY_OF_YEAR counts from 1,
        // MessageThread's Time.yearDay from 0.
        currentYear = calendar.get(Calendar.YEAR);
        currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        dateTypeface = ThemeSettings.getRegularFont();
        nameTypeface = ThemeSettings.getLightFont();
        greyColor = context.getResources().getColor(R.color.grey);
        // accent_color holds a colour resource id rather than a colour value, falling back to
        // R.color.blue.
        accentColor = context.getResources().getColor(preferences.getInt("accent_color", R.color.blue));
        int typefaceType = preferences.getInt("font_type_main", 2);
        // font_type_main defaults to 2, which gives the body the light name font; any other value
        // gives it the regular date font.
        if(2 == typefaceType)
            bodyTypeface = nameTypeface;
        else
            bodyTypeface = dateTypeface;
        animateNewItems = preferences.getBoolean("animation_new_item_on_screen", false);
        refreshTimeFormat();
    }

    /**
     * Rebuilds timeFormat from the current clock setting; the constructor calls it, and a later
     * call picks up a changed setting.
     */
    public final void refreshTimeFormat()
    {
        if(ThemeSettings.use24HourClock()) {
        	timeFormat = new SimpleDateFormat("H:mm", Locale.UK);       
        } else {
        	timeFormat = new SimpleDateFormat("h:mma", Locale.UK);
        }
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Appends to the list the adapter was built on without any duplicate check, then
     * notifyDataSetChanged makes the list re-bind.
     */
    public final void addItems(Collection collection)
    {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is the position, so ids shift when the list is re-sorted or items are removed.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder viewholder;
        int dayOfYear;
        MessageThread thread;
        String dateCacheValue;
        // A null view means a new row, whose holder is built and styled once. A recycled row
        // reuses its tagged holder, so font and size changes reach only rows created afterwards.
        if(view == null)
        {
            view = inflater.inflate(R.layout.activity_main_item, null);
            viewholder = new ViewHolder(this);
            viewholder.nameView = (TextView)view.findViewById(R.id.contacts_person);
            viewholder.bodyView = (TextView)view.findViewById(R.id.contacts_body);
            viewholder.dateView = (TextView)view.findViewById(R.id.contacts_date);
            viewholder.recipientsView = (TextView)view.findViewById(R.id.contacts_recipients);
            viewholder.nameView.setTextColor(ThemeSettings.primaryTextColors);
            viewholder.dateView.setTextColor(ThemeSettings.primaryTextColors);
            viewholder.recipientsView.setTextColor(ThemeSettings.primaryTextColors);
            viewholder.nameView.setTypeface(nameTypeface);
            viewholder.nameView.setTextSize(ThemeSettings.contactNameFontSize);
            viewholder.bodyView.setTypeface(bodyTypeface);
            viewholder.bodyView.setTextSize(ThemeSettings.bodyFontSize);
            viewholder.dateView.setTypeface(dateTypeface);
            viewholder.dateView.setTextSize(ThemeSettings.dateFontSize);
            viewholder.recipientsView.setTypeface(dateTypeface);
            viewholder.recipientsView.setTextSize(ThemeSettings.bodyFontSize);
            view.setTag(viewholder);
        } else
        {
            viewholder = (ViewHolder)view.getTag();
        }
        thread = (MessageThread)items.get(position);
        timestamp = thread.timestamp;
        int hashCode = timestamp.hashCode();
        dateText = (String)dateCache.get(hashCode);
        if(dateText == null)
        {
            dayOfYear = thread.yearDay;
            // Both yearDay and year must match, so the same day of an earlier year shows as a
            // date, not a time.
            if(currentDayOfYear == dayOfYear && thread.year == currentYear)
            {
                if(use24Hour)
                    dateText = timeFormat.format(timestamp);
                else
                {
                    // drop the last character of the am/pm marker and lower-case it
                    dateCacheValue = timeFormat.format(timestamp);
                    // If the formatter gives 3:05PM, this yields 3:05P and then 3:05p.
                    dateText = dateCacheValue.substring(0, dateCacheValue.length() - 1);
                    dateText = dateText.toLowerCase(Locale.UK);
                }
            } else
            {
                dateText = dateFormat.format(timestamp);
            }
            dateCache.put(hashCode, dateText);
        }
        // A non-empty draft wins over the last body and is drawn in the accent colour. Otherwise
        // read == 0 marks the thread unread with the accent colour, and any other value gives
        // grey.
        if(TextUtils.isEmpty(thread.draft)) {
        	
        	if(thread.read == 0) {
        		viewholder.bodyView.setTextColor(accentColor);
        	} else {
        		viewholder.bodyView.setTextColor(greyColor);
        	}
        	viewholder.bodyView.setText(thread.body);
        } else {
        	viewholder.bodyView.setTextColor(accentColor);
        	viewholder.bodyView.setText(draftLabel + ": " + thread.draft);
        }
        viewholder.dateView.setText(dateText);
        ArrayList recipients = thread.getRecipients();
        // setTitleText returns whether the recipients include an entry equal to a
        // ConversationEntry of two nulls; only then can a loader be started.
        boolean hasAddress = recipientFormatter.setTitleText(false, recipients, viewholder.nameView);
        recipientFormatter.setRecipientsText(false, recipients, viewholder.recipientsView);
        if(!hasAddress)
        {
        	// Called for its side effect only: a loader tagged on this recycled view for another
        	// thread is cancelled.
        	RecipientFormatter.needsReload(thread, viewholder.nameView);
        } else if(RecipientFormatter.needsReload(thread, viewholder.nameView)) {
        	
            // Both views get a LoaderReference to the same loader, and onPostExecute writes a view
            // only while its tag still points to that loader.
            RecipientLoader loader = new RecipientLoader(recipientFormatter, viewholder.nameView, viewholder.recipientsView);
            viewholder.nameView.setTag(new LoaderReference(loader));
            viewholder.recipientsView.setTag(new LoaderReference(loader));
            // Any exception from execute is discarded, leaving the row with the text set above.
            try{
             loader.execute(new MessageThread[] {
                thread
            	});
            }catch(Exception e)
            {
            	
            }
        }
        // The fade-in runs on every bind, including rows recycled while scrolling.
        if(animateNewItems)
            viewholder.nameView.startAnimation(viewholder.animation);
        return view;
    }

}
