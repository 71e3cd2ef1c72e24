package unnamed;

import android.net.Uri;
import android.widget.TextView;

/**
 * Holds contact fields and mirrors name and caption into their views; either view may be null and
 * is then skipped.
 */
public final class ContactLabelHolder {

    public String number;
    private TextView nameView;
    public String name;
    public Uri photo;
    private TextView captionView;
    public String caption;

    public ContactLabelHolder(TextView nameView, TextView captionView) {

        this.nameView = nameView;
        this.captionView = captionView;

    }

    public final void setPhoto(Uri photoUri, String caption) {

        photo = photoUri;
        this.caption = caption;

        if (captionView != null) {
            captionView.setText(caption);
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
