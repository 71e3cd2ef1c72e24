package com.elrenia.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.main.ActivityMain;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private Host host;

    @Before
    public void setUp() {
        host = TestHost.start();
    }

    @Test
    public void listShowsThreadsNewestFirstWithNamesAndFollowsTheStore() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        Ui.sms("inbox", "5550001", "old one", 1000);
        Ui.sms("inbox", "5550002", "from a stranger", 3000);
        Ui.sms("sent", "5550001", "last to Ann", 2000);
        ActivityMain main = (ActivityMain) AppStart.launch();
        ListView list = main.getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = Ui.texts(list);
        System.out.println(rows);
        assertTrue(rows.get(0), rows.get(0).startsWith("5550002|from a stranger"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Ann Lee|last to Ann"));

        Ui.sms("inbox", "5550003", "brand new", 4000);
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(Ui.texts(list).get(0).startsWith("5550003|brand new"));
    }

    @Test
    public void emptyStoreShowsNoMessages() throws Exception {
        ActivityMain main = (ActivityMain) AppStart.launch();
        TextView empty = main.findViewById(android.R.id.empty);
        Ui.waitFor(() -> empty.getText().length() > 0);
        assertEquals(main.getString(R.string.no_messages), empty.getText().toString());
    }
}
