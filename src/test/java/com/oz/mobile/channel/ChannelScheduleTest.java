/*
 * Checks the channel's Schedule tab against a stub backend started fresh for each test, with the
 * app's data singleton cleared so no earlier test's channel or user carries over. The first test
 * drives the screen through the Phone and Screen helpers and proves which days were fetched, and
 * how often, by counting the backend's recorded slot requests per date string. The second test
 * skips the screen: it feeds an OZScheduleAdapter four slots and binds header holders by hand to
 * check day labels and header ids.
 */
package com.oz.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.ui.list.OZChannelScheduleListView;
import com.oz.mobile.ui.list.OZScheduleAdapter;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The schedule by day, its day picker, endless days and Play on a slot. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScheduleTest {

    /**
     * Milliseconds in a day, 24 x 3600 x 1000 = 86,400,000; the 24L literal keeps the product in
     * long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        // The singleton is static, so without this the state left by an earlier test in the same
        // run would carry into this one.
        com.oz.api.OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * Counts only exact matches of the recorded request text, so a load of another channel's or
     * another day's slots never adds to the count.
     */
    private long slotsRequests(String date) {
        return backend.getApiRequests().stream().filter(r -> r.equals("GET channels/ch-city/schedule/" + date + "/slots")).count();
    }

    @Test
    public void scheduleShowsTodayPicksADayLoadsMoreDaysAndPlaysASlot() {
        Activity channel = Screen.channelScreen();
        View schedule = Screen.page(channel, OZChannelScheduleListView.class);
        Phone.until(() -> Phone.texts(schedule).contains("City FC v Harbor United"));
        assertTrue(Phone.texts(schedule).toString(), Phone.texts(schedule).contains("Today"));
        // the day before the first loaded day comes with the first load
        assertEquals(1, slotsRequests(day(System.currentTimeMillis() - DAY)));

        // card details open and close
        View card = Screen.row(schedule, "City FC v Harbor United");
        // More info opens the details box and tapping the box closes it; the check after closing
        // only asks that it is not visible, so GONE or INVISIBLE both pass.
        card.findViewById(R.id.card_more_info).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_details_box).getVisibility());
        card.findViewById(R.id.card_details_box).performClick();
        assertTrue(card.findViewById(R.id.card_details_box).getVisibility() != View.VISIBLE);
        Screen.tapCard(schedule, "City FC v Harbor United");
        // Play on the live slot: the player opens with the channel and the slot
        Intent player = Phone.waitForStartedActivity();
        assertEquals(OZPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s-city-live", ((Slot) player.getParcelableExtra("SCHEDULE_ITEM")).getId());
        assertEquals("ch-city", ((Channel) player.getParcelableExtra("CHANNEL")).getId());

        // endless days: scrolling to the end loads tomorrow once, and nothing past the last day
        RecyclerView list = schedule.findViewById(R.id.recycler_list);
        // the seed's last slot ("City FC 0-0 Athletic") starts 25 hours from now
        long lastStart = System.currentTimeMillis() + 1500L * 60 * 1000;
        // 1500 minutes is 25 hours, so this is the calendar day of now plus 25 hours: from 10:00
        // that is 11:00 the next day, but past 23:00 it is the day after that.
        String tomorrow = day(lastStart);
        // Each 2000-pixel scroll is settled before the next, so a load started by one scroll
        // finishes and a second request for the same day would show in the count.
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 2000);
            Phone.settle();
        }
        assertEquals(backend.getApiRequests().toString(), 1, slotsRequests(tomorrow));
        // the navigation row, three slots and the footer
        assertEquals(5, list.getAdapter().getItemCount());

        // the day picker: the button shows the strip of days, a day loads it with the day before
        View fab = schedule.findViewById(R.id.schedule_fab);
        // A down and an up at the button's origin, 50 ms apart and sharing one down time, are
        // dispatched as raw touch events to make one tap.
        long now = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Phone.settle();
        assertEquals(0f, schedule.findViewById(R.id.schedule_filter).getTranslationY(), 0.1f);
        Phone.tap(schedule.findViewById(R.id.schedule_days_list), new SimpleDateFormat("dd/MM").format(new Date(lastStart)));
        // The count goes from one to two: the first load of this day came from the endless scroll
        // above, the second from picking it in the strip.
        Phone.until(() -> slotsRequests(tomorrow) == 2);
        assertEquals(2, slotsRequests(tomorrow));
        Phone.until(() -> Phone.texts(schedule).contains("City FC 0-0 Athletic"));
        assertTrue(Phone.texts(schedule).toString(), Phone.texts(schedule).contains("City FC 0-0 Athletic"));
    }

    @Test
    public void dayHeadersSayYesterdayTodayTomorrowOrTheWeekdayAndDate() {
        OZScheduleAdapter adapter = new OZScheduleAdapter(Phone.app(), new Channel());
        adapter.setScheduleType("schedule");
        ArrayList<Slot> slots = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Three starts a day apart, then one two days further on, so the last falls past Tomorrow
        // and gets a weekday label.
        for (long at : new long[]{now - DAY, now, now + DAY, now + 3 * DAY}) {
            Slot slot = new Slot();
            slot.setFrom(new Date(at));
            slots.add(slot);
        }
        adapter.loadData(slots);
        List<String> labels = new ArrayList<>();
        // Positions start at 1 because position 0 is the navigation row, as the first test's item
        // count shows; each position binds into a fresh holder.
        for (int position = 1; position <= 4; position++) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(new FrameLayout(Phone.app()));
            adapter.onBindHeaderViewHolder(holder, position);
            TextView date = holder.itemView.findViewById(R.id.slot_date);
            labels.add(((TextView) holder.itemView.findViewById(R.id.slot_day)).getText()
                    + (date.getText().length() > 0 ? " " + date.getText() : ""));
        }
        Date later = new Date(now + 3 * DAY);
        // Header ids are the day written as yyyyMMdd digits parsed as a number, so position 2, the
        // slot starting at now, has today's.
        assertEquals(List.of("Yesterday", "Today", "Tomorrow",
                new SimpleDateFormat("EEEE").format(later) + " " + new SimpleDateFormat("dd/MM").format(later)), labels);
        // one section a day: the header ids are the days
        assertEquals(Long.parseLong(day(now).replace("-", "")), adapter.getHeaderId(2));
    }
}
