/*
 * Keeps one process-wide static list of queued lines, each built from a sender, an address and a
 * text. getEntries hands out the live list, so callers see later additions, and clear empties what
 * they hold.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PendingMessageQueue
{
    private static List entries = new ArrayList();
    
    public static int getSize()
    {
    	return entries.size();
    }
    
    public static void enqueue(String sender, String address, String text)
    {
        entries.add(new ConversationLine(sender, address, text));
    }
    
    public static List getEntries()
    {
    	return entries;
    }
    
    public static void clear()
    {
    	entries.clear();
    }
}
