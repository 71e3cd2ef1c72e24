/*
 * Holds a serializable pair of label and detail strings. Equality and hash code depend on the
 * label alone, so two entries with the same label but different details are equal and hash alike.
 */
package unnamed;

import java.io.Serializable;

public final class ConversationEntry implements Serializable {
	public String label;
	public String detail;

	public ConversationEntry(String label, String detail) {
		this.label = label;
		this.detail = detail;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getDetail() {
		return detail;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConversationEntry other = (ConversationEntry) obj;
		// A null label is equal only to another null label.
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		return true;
	}

	public final int hashCode() {
		return 31 + (label != null ? label.hashCode() : 0);
	}
}
