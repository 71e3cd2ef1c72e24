/*
 * Keeps the send button and the message-length counter in step with the compose field on every
 * text change. An empty field makes the button inactive, clears the busy flag and fades the
 * counter out. A non-empty field with a usable destination makes the button active, sets busy,
 * updates the counter and fades it in. FadeInEndListener and FadeOutEndListener finish each fade
 * by setting the counter's visibility.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ComposeTextWatcher implements TextWatcher {
    final ActivityConversation activity;
    
    public ComposeTextWatcher(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final void afterTextChanged(Editable editable) {
    }
    
    @Override
    public final void beforeTextChanged(CharSequence text,
            int start, int count, int after) {
    }
    
    @Override
    public final void onTextChanged(CharSequence text,
            int start, int before, int count) {
        // The input field's own length is checked rather than the text argument, so the state
        // follows what the field holds.
        if (ActivityConversation.getInputText(activity).length() == 0) {
            ActivityConversation.getSendButton(activity).setBackgroundResource(R.drawable.send_sms_inactive);
            ActivityConversation.setBusy(activity, false);
            Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
            // setFillAfter keeps the faded state until the end listener sets the visibility, so
            // the counter does not flash back.
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new FadeOutEndListener(this));
            ActivityConversation.getMessageLengthText(activity).startAnimation(fadeOut);
            return;
        }
    	
        // Types 2 and 3 always qualify, and type 1 qualifies only once the To field has text; with
        // an empty To field the button and counter stay as they were.
        if ((ActivityConversation.getConversationType(activity) == 2)
        		|| (ActivityConversation.getConversationType(activity) == 3)
        		|| ((ActivityConversation.getConversationType(activity) == 1)
    					&& (ActivityConversation.getAutoCompleteTo(activity).length() > 0))) {
            ActivityConversation.getSendButton(activity).setBackgroundResource(ThemeSettings.sendSmsSelector);
            ActivityConversation.setBusy(activity, true);
            
            ActivityConversation.getMessageLengthText(activity).setText(ActivityConversation.formatSmsCounter(ActivityConversation.getInputText(activity).length()));
            
            // The fade-in starts only while the counter is not VISIBLE, so further typing just
            // updates the count without restarting the animation.
            if (ActivityConversation.getMessageLengthText(activity).getVisibility() != View.VISIBLE) {
                Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                fadeIn.setFillAfter(true);
                fadeIn.setAnimationListener(new FadeInEndListener(this));
                ActivityConversation.getMessageLengthText(activity).startAnimation(fadeIn);
            }
        }
    }
}
