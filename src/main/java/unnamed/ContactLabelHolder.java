/*
 * Holds a contact's number, name and chosen tone. Whenever they are set, the name and the tone
 * name are copied into two TextViews. Either view may be null, and in that case only the fields
 * change.
 */
package unnamed;

import android.net.Uri;
import android.widget.TextView;

public final class ContactLabelHolder {

    public String number;
    private TextView nameView;
    public String name;
    public Uri toneUri;
    private TextView captionView;
    public String toneName;

    public ContactLabelHolder(TextView nameView, TextView captionView) {

        this.nameView = nameView;
        this.captionView = captionView;

    }

    public final void setTone(Uri toneUri, String toneName) {

        this.toneUri = toneUri;
        this.toneName = toneName;

        if (captionView != null) {
            captionView.setText(toneName);
        }

    }

    public final void setNumberAndName(String number, String name) {

        this.number = number;
        this.name = name;

        if (nameView != null) {
            nameView.setText(this.name);
        }

    }

}
