package com.elrenia.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests of the two screens share: the phone's SMS store, the app's own threads, the rows on screen. */
final class Ui {
    private Ui() {
    }

    /** Puts a message into the phone's store as the phone does (inbox unread, sent read); returns its id. */
    static long sms(String box, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        // Inbox messages go in unread and all others read, as the phone stores them.
        v.put("read", box.equals("inbox") ? 0 : 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), v);
        // The inserted URI ends with the new row's id.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** The store's rows as "type:address:body", oldest first. */
    static List<String> rows(String where) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/"),
                new String[] {"type", "address", "body"}, where, null, "_id")) {
            while (c.moveToNext())
                out.add(c.getInt(0) + ":" + c.getString(1) + ":" + c.getString(2));
        }
        return out;
    }

    /** Runs the main looper and the app's own background work until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier done) {
        // The deadline uses the wall clock, since the app's own threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling on each pass lets results that background threads posted to the main thread
            // be delivered.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of each list row's visible text views, laid out as the screen does. */
    static List<String> texts(ListView list) {
        // A ListView has no child rows until it is measured and laid out. A 720 by 4000 pixel area
        // leaves room for many rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(text(list.getChildAt(i)));
        return out;
    }

    static String text(View v) {
        // Hidden views and empty texts are skipped, and the rest are joined with "|", so a row
        // showing "Ann" and "hi" gives "Ann|hi".
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    sb.append(sb.length() > 0 ? "|" : "").append(t);
            }
        return sb.toString();
    }
}
