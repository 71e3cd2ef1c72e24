/*
 * Caches one row's swatch and label views so that getView can skip repeated findViewById lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class AccentColorViewHolder {
    ImageView image;
    TextView text;

}
