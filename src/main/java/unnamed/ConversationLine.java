package unnamed;

/**
 * One queued incoming message: who sent it, from which address, and its text.
 */
public final class ConversationLine
{
    /**
     * Public and mutable; the constructor accepts nulls, so any field may be null.
     */
    public String sender;
    public String address;
    public String text;

    public ConversationLine(String sender, String address, String text)
    {
        this.sender = sender;
        this.address = address;
        this.text = text;
    }
}
