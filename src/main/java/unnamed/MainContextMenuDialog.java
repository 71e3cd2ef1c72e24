/*
 * Dialog for the long-press menu on a conversation row, offering delete and call. The constructor
 * inflates the layout, styles both entries from ThemeSettings and attaches listeners that read the
 * dialog's activity, number and contactPair fields. setNumber supplies the number for the call
 * entry, and positionMenu places the menu through top padding.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.main.ActivityMain;

public final class MainContextMenuDialog extends Dialog
{

    public MainContextMenuDialog(ActivityMain activity, int themeResId)
    {
        super(activity, themeResId);
        this.activity = activity;
        setContentView(R.layout.custom_context_menu_main);
        // The delete entry checks this pair later; a null pair sends that entry to the donate
        // message.
        contactPair = ThemeSettings.getHelper().loadPurchase();
        
        int layoutWidth=76;
        // 76 dp is converted to pixels with rounding, then doubled: at density 2.0 that is
        // (int)152.5 = 152, so menuWidth = 304.
        menuWidth = (int)((float)layoutWidth*this.activity.getResources().getDisplayMetrics().density + 0.5F) * 2;
        deleteView = (TextView)findViewById(R.id.custom_delete);
        callView = (TextView)findViewById(R.id.custom_call);
        Typeface typeface = ThemeSettings.getLightFont();
        deleteView.setTypeface(typeface);
        callView.setTypeface(typeface);
        deleteView.setTextSize(ThemeSettings.contextMenuFontSize);
        callView.setTextSize(ThemeSettings.contextMenuFontSize);
        deleteView.setBackgroundColor(ThemeSettings.baseColor);
        callView.setBackgroundColor(ThemeSettings.baseColor);
        deleteView.setTextColor(this.activity.getResources().getColor(ThemeSettings.themeId));
        callView.setTextColor(this.activity.getResources().getColor(ThemeSettings.themeId));
        deleteView.setOnClickListener(new MainDeleteMenuClickListener(this));
        callView.setOnClickListener(new CallMenuClickListener(this));
        layout = findViewById(R.id.linear_layout_custom_context_menu_conversation);
    }

    /**
     * The menu goes below the row unless it would pass the screen bottom and there is room above.
     */
    public final void positionMenu(int rowHeight, int rowTop, int bottomInset)
    {
        // Example: screen height 1920, no inset, menuWidth 304, rowTop 1700, rowHeight 150. Since
        // 1700 - 304 > 0 and 1700 + 150 + 304 = 2154 is not below 1920, the top padding becomes
        // 1396.
        if(rowTop - menuWidth <= 0 || rowTop + rowHeight + menuWidth < getWindow().getWindowManager().getDefaultDisplay().getHeight() - bottomInset)
            layout.setPadding(0, rowTop + rowHeight, 0, 0);
        else
            layout.setPadding(0, rowTop - menuWidth, 0, 0);
    }

    public final void setNumber(String number)
    {
        this.number = number;
    }
    
    ActivityMain activity;
    String[] contactPair;
    int menuWidth;
    String number;
    private View layout;
    private TextView deleteView;
    private TextView callView;
    
}
