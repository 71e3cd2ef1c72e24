/*
 * Shows the long-press menu for one message, with delete, forward, copy and resend entries, each
 * styled from ThemeSettings and wired to its own listener. The listeners read this dialog's
 * package-private fields: body for the text, type for the position, conversation for the activity
 * and recipients for the delete check. Callers set these through setMessageInfo and
 * setConversation before the entries are used.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ContextMenuDialog extends Dialog {
    /**
     * Set by setConversation; the delete and resend listeners call methods on it, so it must be
     * set before those entries are clicked.
     */
    ActivityConversation conversation;
    private TextView deleteView;
    private TextView forwardView;
    private TextView copyView;
    private TextView resendView;
    /**
     * Text of the message the menu acts on, read by copy, forward and resend at click time.
     */
    String body;
    /**
     * Holds the message position from setMessageInfo, which the delete listener passes on to the
     * activity.
     */
    int type;
    /**
     * Holds whatever loadPurchase returns; the delete listener compares the hash of element 0 with
     * element 1 to decide whether to open the delete layout.
     */
    String[] recipients;
    private View layout;

    public ContextMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
        
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.custom_context_menu_conversation);

        recipients = ThemeSettings.getHelper().loadPurchase();
        
        Typeface typeface = ThemeSettings.getLightFont();

        deleteView = (TextView) findViewById(R.id.custom_delete);
        deleteView.setTypeface(typeface);
        deleteView.setTextSize(ThemeSettings.contextMenuFontSize);
        deleteView.setBackgroundColor(ThemeSettings.baseColor);
        // The themeId resource supplies the text color, the same for all four entries.
        deleteView.setTextColor(context.getResources().getColor(ThemeSettings.themeId));
        deleteView.setOnClickListener(new DeleteMenuClickListener(this, context));

        forwardView = (TextView) findViewById(R.id.custom_forward);
        forwardView.setTypeface(typeface);
        forwardView.setTextSize(ThemeSettings.contextMenuFontSize);
        forwardView.setBackgroundColor(ThemeSettings.baseColor);
        forwardView.setTextColor(context.getResources().getColor(ThemeSettings.themeId));
        forwardView.setOnClickListener(new ForwardMenuClickListener(this, context));

        copyView = (TextView) findViewById(R.id.custom_copy);
        copyView.setTypeface(typeface);
        copyView.setTextSize(ThemeSettings.contextMenuFontSize);
        copyView.setBackgroundColor(ThemeSettings.baseColor);
        copyView.setTextColor(context.getResources().getColor(ThemeSettings.themeId));
        copyView.setOnClickListener(new CopyMenuClickListener(this, context));
        
        resendView = (TextView) findViewById(R.id.custom_resend);
        resendView.setTypeface(typeface);
        resendView.setTextSize(ThemeSettings.contextMenuFontSize);
        resendView.setBackgroundColor(ThemeSettings.baseColor);
        resendView.setTextColor(context.getResources().getColor(ThemeSettings.themeId));
        resendView.setOnClickListener(new ResendMenuClickListener(this));

        // Kept so setTopPadding can shift the menu down without touching its sides.
        layout = findViewById(R.id.linear_layout_custom_context_menu_conversation);
    }
    
    public final void setTopPadding(int padding) {
        layout.setPadding(0, padding, 0, 0);
    }
    
    /**
     * The position is stored in type, and shouldDisplayResend switches the resend entry between
     * VISIBLE and GONE, so a hidden entry takes no space.
     */
    public final void setMessageInfo(int position, String messageString, boolean shouldDisplayResend) {
        type = position;
        body = messageString;
        if (shouldDisplayResend) {
            resendView.setVisibility(View.VISIBLE);
        } else {
            resendView.setVisibility(View.GONE);
        }
    }
    
    public final void setConversation(ActivityConversation activityConversation) {
        conversation = activityConversation;
    }
}
