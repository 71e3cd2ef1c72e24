package com.elrenia.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.main.ActivityMain;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private Host host;

    @Before
    public void setUp() {
        host = TestHost.start();
    }

    /** Starts the main list and waits until it shows {@code rows} threads. */
    static ActivityMain main(int rows) throws Exception {
        ActivityMain main = (ActivityMain) AppStart.launch();
        Ui.waitFor(() -> main.getListView().getAdapter().getCount() == rows);
        return main;
    }

    /** Starts the activity that {@code from} asked for, as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the list's row at {@code position} and opens the conversation it starts. */
    static ActivityConversation open(ActivityMain main, int position) {
        ListView list = main.getListView();
        Ui.texts(list);
        list.performItemClick(list.getChildAt(position), position, position);
        return next(main, ActivityConversation.class);
    }

    @Test
    public void openingAThreadShowsItsLastFiftyMarksItReadAndLoadsMore() throws Exception {
        for (int i = 1; i <= 55; i++)
            Ui.sms("inbox", "5550001", "m" + i, i * 1000L);
        ActivityConversation conv = open(main(1), 0);
        ListView list = conv.getListView();
        View more = conv.findViewById(R.id.buttonLoadMore);
        Ui.waitFor(() -> list.getAdapter().getCount() == 51 && Ui.rows("read = 0").isEmpty());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("m6", Ui.text(list.getAdapter().getView(1, null, list)).split("\\|")[0]);
        more.performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 56);
        assertEquals(View.GONE, more.getVisibility());
    }
}
