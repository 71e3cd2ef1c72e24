/*
 * Holds one SMS row as loaded by `LoadMessagesTask`: id, body, send time, type and status. The
 * time is kept both as raw milliseconds for ordering and as a `Timestamp` for equality and
 * hashing. Sorting a list of messages puts the oldest first.
 */
package unnamed;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public final class SmsMessage implements Serializable, Comparable {
    public int type;
    int status;
    /**
     * Raw epoch milliseconds, used only by `compareTo`.
     */
    private long date;
    public int id;
    public String body;
    /**
     * Built from the same milliseconds as `date`, so the two always describe the same instant.
     */
    Date timestamp;

    public SmsMessage(int id, String body, long timestamp,
            int type, int status) {
        this.type = type;
        this.status = status;
        this.id = id;
        this.body = body;
        this.date = timestamp;
        this.timestamp = new Timestamp(timestamp);
    }

    @Override
    public final int compareTo(Object t) {
        SmsMessage o = (SmsMessage) t;
        // Compares the longs directly rather than subtracting them, which avoids overflow on large
        // gaps. Two messages with the same time compare as 0 even when `equals` is false because
        // their bodies or ids differ.
        return date > o.date ? 1 : date < o.date ? -1 : 0;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality needs the same body, time, id, status and type.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SmsMessage other = (SmsMessage) obj;
        if (this.body == null) {
            if (other.body != null) return false;
        } else if (!this.body.equals(other.body)) return false;
        if (this.timestamp == null) {
            if (other.timestamp != null) return false;
        } else if (!this.timestamp.equals(other.timestamp)) return false;
        if (this.id != other.id) return false;
        if (this.status != other.status) return false;
        if (this.type != other.type) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields `equals` compares, so equal messages hash alike.
        int result = 1;
        int result2 = 31 * result + (this.body == null ? 0 : this.body.hashCode());
        result2 = 31 * result2 + (this.timestamp == null ? 0 : this.timestamp.hashCode());
        result2 = 31 * result2 + this.id;
        result2 = 31 * result2 + this.status;
        return 31 * result2 + this.type;
    }

}
