/*
 * Binds a list of accent-color entries to rows that show a color swatch and a name, and reuses
 * rows through an AccentColorViewHolder stored as the view tag. Each entry's "color" value is a
 * color resource id. It is used as the swatch image and, resolved through Resources, as a color
 * compared with the selected color. The matching entry's name is drawn in its own color, and every
 * other entry uses the theme's text color list.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class AccentColorAdapter extends SimpleAdapter {

    private LayoutInflater inflater;
    private ArrayList items;
    private int rowLayout;
    /**
     * Read once from ThemeSettings when the adapter is built, so a later applyTheme call does not
     * reach an adapter that already exists.
     */
    private ColorStateList textColors;
    /**
     * A resolved color value, not a resource id. Each row resolves its own id before comparing
     * against it.
     */
    private int selectedColor;
    private Resources resources;

    public AccentColorAdapter(Context context, ArrayList data, String[] from, int[] to, int color) {
        super(context, data, R.layout.accent_color_list_row, from, to);
        inflater = LayoutInflater.from(context);
        items = data;
        resources = context.getResources();
        rowLayout = R.layout.accent_color_list_row;
        // ThemeSettings.applyTheme must run before construction for this to hold the current
        // theme's list.
        textColors = ThemeSettings.primaryTextColors;
        selectedColor = color;
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        AccentColorViewHolder holder;
        // A new row is inflated and has its views, font and size set up once. A recycled row
        // reuses the holder from its tag, so font and size are not applied again.
        if (view == null) {
            view = inflater.inflate(rowLayout, null);
            holder = new AccentColorViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.accent_color_list_color);
            holder.text = (TextView) view.findViewById(R.id.accent_color_list_text);
            holder.text.setTypeface(ThemeSettings.getLightFont());
            holder.text.setTextSize(ThemeSettings.contactNameFontSize);
            view.setTag(holder);
        } else {
            holder = (AccentColorViewHolder) view.getTag();
        }

        final HashMap item = (HashMap) items.get(position);
        Integer colorId = (Integer) item.get("color");
        // Comparison is by resolved value, so two entries whose resources resolve to the same
        // color would both be highlighted.
        int color = resources.getColor(colorId);

        holder.image.setImageResource(colorId);
        holder.text.setText((String) item.get("colorname"));

        // The currently selected accent color is shown in its own color
        if (selectedColor == color) {
            holder.text.setTextColor(color);

        } else {
            holder.text.setTextColor(textColors);
        }

        return view;

    }

}
