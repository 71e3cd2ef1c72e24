/*
 * Summarises one SMS conversation: its id, read state, preview body, time, draft and recipient
 * list. The constructor derives the day-of-year and year from the timestamp through Android's
 * `Time`. Recipients are added with de-duplication, renamed by address, and read back as addresses
 * or looked up by label. `recipientCount` follows the list size whenever the list changes through
 * these methods. Sorting a list of threads puts the newest first.
 */
package unnamed;

import android.text.format.Time;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public final class MessageThread implements Serializable, Comparable {
    public int threadId;
    public int read;
    public String body;
    public Timestamp timestamp;
    /**
     * Set only when a date is given. Otherwise `yearDay` and `year` keep their default of 0.
     */
    public int yearDay;
    public int year;
    /**
     * Mirrors the list size. It is updated by the constructor, `addRecipient` and `setRecipients`,
     * but not by direct changes to the list returned from `getRecipients`.
     */
    public int recipientCount = 0;
    public String draft;
    private ArrayList<ConversationEntry> recipients = new ArrayList<ConversationEntry>(0);

    public MessageThread(int threadId, ConversationEntry recipient, Timestamp date, int read, String body) {
        this.threadId = threadId;
        this.read = read;
        this.body = body;
        if (recipient != null) {
            recipients.add(recipient);
            recipientCount = 1;
        }
        if (date != null) {
            this.timestamp = date;
            Time t = new Time();
            // The values come from `Time.set` in the device's default time zone, so the same
            // instant can fall on a different `yearDay` in another zone.
            t.set(timestamp.getTime());
            this.yearDay = t.yearDay;
            this.year = t.year;
        }
    }

    /**
     * Returns the live list, so callers can change it in place.
     */
    public final ArrayList<ConversationEntry> getRecipients() {
        return recipients;
    }

    public final void addRecipient(ConversationEntry r) {
        if (r.label == null) {
            // Unlabelled recipients are matched by address only
            boolean contains = false;
            for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
                ConversationEntry e = (ConversationEntry) iterator.next();
                // Matching uses `detail` only. An unlabelled entry whose address is already
                // present is dropped, even if the existing entry has a label.
                if (e.detail.equals(r.detail)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                recipients.add(r);
            }
        } else if (!this.recipients.contains(r)) {
            recipients.add(r);
        }
        recipientCount = recipients.size();
    }

    public final void setContactName(String label, String detail) {
        // Every recipient with a matching address gets the label, not just the first.
        for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
            ConversationEntry e = (ConversationEntry) iterator.next();
            if (e.detail.equals(detail)) {
                e.label = label;
            }
        }
    }

    public final void setRecipients(ArrayList recipients) {
        // Stores the caller's list itself, so later changes the caller makes to it show up in this
        // thread.
        this.recipients = recipients;
        recipientCount = recipients.size();
    }

    public final boolean hasRecipient(String recipient) {
        // Builds a probe entry from the string with a null second argument. Whether it matches
        // depends on `ConversationEntry.equals`.
        return this.recipients.contains(new ConversationEntry(
                recipient, null));
    }

    public final ArrayList getRecipientAddresses() {
        ArrayList addresses = new ArrayList();
        for (Iterator iterator = this.recipients.iterator(); iterator.hasNext();) {
            ConversationEntry r = (ConversationEntry) iterator.next();
            addresses.add(r.detail);
        }
        return addresses;
    }

    public final void setDraft(String draft) {
        this.draft = draft;
    }

    public final String getAddressByName(String name) {
        for (Iterator iterator = this.recipients.iterator(); iterator.hasNext();) {
            ConversationEntry m = (ConversationEntry) iterator.next();
            // Calling `equals` on `name` means a null `name` throws, while a recipient with a null
            // label just fails to match. Only the first match is returned.
            if (name.equals(m.label)) {
                return m.detail;
            }
        }
        return null;
    }

    @Override
    public final int compareTo(Object t) {
        // Compares the other thread's time against this one's, reversing natural order. With this
        // at 10:00 and the other at 11:00 the result is positive, so an ascending sort puts 11:00
        // first.
        return ((MessageThread) t).timestamp.compareTo(this.timestamp);
    }

    /**
     * Only read state, recipients, timestamp and draft count; threadId and body do not, so
     * different threads can be equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        MessageThread other = (MessageThread) obj;
        if (this.read != other.read) return false;
        if (this.recipients == null) {
            if (other.recipients != null) return false;
        } else if (!this.recipients.equals(other.recipients)) return false;
        if (this.timestamp == null) {
            if (other.timestamp != null) return false;
        } else if (!this.timestamp.equals(other.timestamp)) return false;
        if (!android.text.TextUtils.equals(this.draft, other.draft)) return false;
        return true;
    }

    /**
     * Uses read state, recipients and timestamp, all compared by equals, so equal threads hash
     * alike.
     */
    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + this.read;
        result = 31 * result + (this.recipients == null ? 0 : this.recipients.hashCode());
        result = 31 * result + (this.timestamp == null ? 0 : this.timestamp.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("threadId:").append(this.threadId).append(
                ", mIsRead:").append(this.read).append(", mBody:")
                .append(this.body).append(", mTimestamp:").append(this.timestamp).append(" recipients:")
                .append(this.recipientCount);
        return sb.toString();
    }
}
