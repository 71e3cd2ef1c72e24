/*
 * On each click, builds a market details URI from the settings activity's own package name and
 * starts a view intent for it from that activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Opens this app's store page, where feedback is left.
 */
public final class FeedbackListener implements View.OnClickListener {
	final ActivitySettings settings;

	public FeedbackListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + settings.getPackageName()));
		settings.startActivity(intent);
	}
}
