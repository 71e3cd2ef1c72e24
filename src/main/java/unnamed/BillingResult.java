/*
 * Pairs a response code with a message. A null or blank message becomes the code's description
 * alone; any other message gets the description appended in parentheses. Success means code 0.
 */
package unnamed;

public final class BillingResult
{
    int response;
    public String message;

    public BillingResult(int response, String message)
    {
        this.response = response;
        if ((message == null) || (message.trim().length() == 0))
        {
            this.message = BillingHelper.getResponseDesc(response);
            return;
        }
        this.message = (message + " (response: " + BillingHelper.getResponseDesc(response) + ")");
    }

    @Override
    public final String toString()
    {
        return "IabResult: " + this.message;
    }

    public final boolean isSuccess()
    {
        return this.response == 0;
    }
}
