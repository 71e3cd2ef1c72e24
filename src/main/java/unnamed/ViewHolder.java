package unnamed;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

// holds the widgets of one conversation row so that findViewById is only called once
final class ViewHolder
{

    /**
     * The fade-in is loaded once for each row holder and reused for every rebind.
     */
    ViewHolder(MainConversationAdapter adapter)
    {
    	this.adapter = adapter;
        animation = AnimationUtils.loadAnimation(adapter.context, android.R.anim.fade_in);
    }
    
    TextView nameView;
    TextView bodyView;
    TextView dateView;
    TextView recipientsView;
    Animation animation;
    final MainConversationAdapter adapter;
}
