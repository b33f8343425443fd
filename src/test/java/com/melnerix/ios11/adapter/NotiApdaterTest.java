/*
 * Checks the notification list adapter inside a real RecyclerView. Two notifications are bound,
 * and their title, text, relative time, avatar and margins are asserted. A click is then traced
 * through the RemoveNoti callback and the PendingIntent it sends, and updateList replaces the
 * data. A second test gives getTimeAgo a timestamp in each of its bands. Native graphics mode is
 * used because the avatar check reads the decoded bitmap's real width.
 */
package com.melnerix.ios11.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerix.ios11.MainActivity;
import com.melnerix.ios11.R;
import com.melnerix.ios11.TestSupport;
import com.melnerix.ios11.model.NotiModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotiApdaterTest {
    /**
     * One minute and one hour in milliseconds; every test time is built as an offset back from
     * now.
     */
    private static final long MIN = 60000, HOUR = 60 * MIN;

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String margins(View card) {
        MarginLayoutParams m = (MarginLayoutParams) card.getLayoutParams();
        // Left, right and bottom margins joined into one string, so each card's spacing is checked
        // in a single assertion.
        return m.leftMargin + " " + m.rightMargin + " " + m.bottomMargin;
    }

    @Test
    public void cardsShowTheirNotificationAndOpenIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 PNG; its width is asserted later to show the adapter decoded these bytes into
        // the avatar.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PendingIntent mail = PendingIntent.getActivity(activity, 0,
                new Intent(activity, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        long now = System.currentTimeMillis();
        // Mail is 5 minutes 9 seconds old and has an image and a PendingIntent; Clock is 3 hours
        // old and has neither.
        NotiApdater adapter = new NotiApdater(new ArrayList<>(Arrays.asList(
                new NotiModel("Mail", "Hello", now - 5 * MIN - 9000, png.toByteArray(), mail),
                new NotiModel("Clock", "Alarm", now - 3 * HOUR, null, null))), activity);
        final List<String> calls = new ArrayList<>();
        adapter.setRemoveNoti(new NotiApdater.RemoveNoti() {
            public void onRemove(int position) { calls.add("remove " + position); }

            public void onClose() { calls.add("close"); }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Lets the RecyclerView lay out and bind both rows before their children are read.
        TestSupport.idle(0);

        View first = list.getChildAt(0), last = list.getChildAt(1);
        // The extra 9 seconds do not change the count, so Mail reads 5 minutes ago.
        assertEquals("Mail|Hello|5 minutes ago", text(first, R.id.txt_title_noti) + "|"
                + text(first, R.id.txt_content_noti) + "|" + text(first, R.id.txt_time_noti));
        assertEquals("3 hours ago", text(last, R.id.txt_time_noti));
        ImageView avatar = first.findViewById(R.id.image_avatar);
        assertEquals(6, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        int side = (int) activity.getResources().getDimension(R.dimen.right);
        // Every card gets the side margin left and right; only the last card's bottom margin is 0.
        assertEquals(side + " " + side + " " + side, margins(first));
        assertEquals(side + " " + side + " 0", margins(last));

        // Clock has no PendingIntent, and the check below shows its click adds no callback, even
        // after 300 ms.
        TestSupport.click(last);
        TestSupport.idle(300);
        TestSupport.click(first);
        // Clicking Mail calls onClose at once, while the activity start and the removal wait for a
        // delayed task.
        assertEquals(Collections.singletonList("close"), calls);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        TestSupport.idle(300);
        // After 300 more ms the PendingIntent has started MainActivity, and onRemove has reported
        // position 0, the index of the clicked card.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("close", "remove 0"), calls);

        // updateList replaces the whole data set; after layout only the new row is shown, and with
        // no image bytes its avatar has no drawable.
        adapter.updateList(new ArrayList<>(Collections.singletonList(new NotiModel("Sms", "Hi", now - HOUR, null, null))));
        TestSupport.idle(0);
        assertEquals(1, list.getChildCount());
        assertEquals("Sms", text(list.getChildAt(0), R.id.txt_title_noti));
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.image_avatar)).getDrawable());
    }

    @Test
    public void timeAgoBands() {
        long now = System.currentTimeMillis();
        // Each time maps to the label at the same index. Under a minute is just now. 49 minutes 30
        // seconds still reads 49, so whole minutes are counted, not rounded. 80 minutes is still
        // an hour, and 30 hours is yesterday. A future time and 0 both give null.
        String[] expected = {"just now", "a minute ago", "49 minutes ago", "an hour ago", "2 hours ago",
                "yesterday", "3 days ago", null, null};
        long[] times = {now - 30000, now - 90000, now - 49 * MIN - 30000, now - 80 * MIN, now - 125 * MIN,
                now - 30 * HOUR, now - 84 * HOUR, now + HOUR, 0};
        for (int i = 0; i < times.length; i++) assertEquals(expected[i], NotiApdater.getTimeAgo(times[i]));
    }
}
