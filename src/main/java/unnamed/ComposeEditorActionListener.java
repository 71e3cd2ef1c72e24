/*
 * Handles the soft keyboard's action key in the compose field, chosen by the activity's
 * keyboard-action setting: 1 or 2 send the message, 0 hides the keyboard and 3 inserts a line
 * break at the cursor. It reads and changes the activity's state only through
 * ActivityConversation's static accessors.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elrenia.messaging.ui.conversation.ActivityConversation;

public final class ComposeEditorActionListener implements OnEditorActionListener {
    final ActivityConversation activity;
    
    public ComposeEditorActionListener(ActivityConversation activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onEditorAction(TextView view, int actionId,
            KeyEvent event) {
        
        // Only the key-down event acts; a null event or the matching key-up does nothing, so one
        // press is not handled twice.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
        	if ((ActivityConversation.getKeyboardAction(activity) == 1) 
        			|| (ActivityConversation.getKeyboardAction(activity) == 2)) {
                // With no recipient yet, one still typed into the To field is added before sending, so
                // it is not lost. Its name comes from the name cache and may be null.
                if ((ActivityConversation.getSmsData(activity).recipientCount == 0)
                        && (ActivityConversation.getAutoCompleteTo(activity).getText() != null)
                        && (ActivityConversation.getAutoCompleteTo(activity).getText().toString().length() > 0)) {
                    String recipientNumber = ActivityConversation.getAutoCompleteTo(activity).getText().toString();
                    String recipientName = (String) ActivityConversation.getNameCache(activity).get(recipientNumber);
                    ConversationEntry recipientEntry = new ConversationEntry(recipientName, recipientNumber);
                    
                    ActivityConversation.getSmsData(activity).addRecipient(recipientEntry);
                }
        		
        		// The send runs whether or not a recipient was added above, so an empty To field
        		// with no recipients still reaches sendSmsFromTask.
        		ActivityConversation.sendSmsFromTask(activity);
        	} else if (ActivityConversation.getKeyboardAction(activity) == 0) {
                ActivityConversation.hideKeyboard(activity, ActivityConversation.getInputText(activity));
            } else if (ActivityConversation.getKeyboardAction(activity) == 3) {
                // insert a line break at the cursor
                int cursorPosition;
                String textMessage;
                // An empty field is left alone, so no line break is inserted into empty text.
                if (ActivityConversation.getInputText(activity).getText().toString().length() > 0) {
                    cursorPosition = ActivityConversation.getInputText(activity).getSelectionEnd();
                    textMessage = ActivityConversation.getInputText(activity).getText().toString();
                    // Example: text "hello" with the cursor at 2 becomes "he" + "\n" + "llo", and
                    // the cursor is then put at 3, just after the new break.
                    StringBuilder tmpMessageBuilder = new StringBuilder(textMessage.subSequence(0, cursorPosition).toString());
                    tmpMessageBuilder.append("\n");
                    tmpMessageBuilder.append(textMessage.substring(cursorPosition));
                    ActivityConversation.getInputText(activity).setText(tmpMessageBuilder);
                    ActivityConversation.getInputText(activity).setSelection(cursorPosition+1);
                }
            }
            
        }
        
        // Returning true on every path marks the action as consumed, so the editor does not run
        // its default handling.
        return true;
    }
}
