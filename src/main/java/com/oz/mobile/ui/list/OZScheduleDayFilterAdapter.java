/*
 * Shows a horizontal strip of schedule days, turning each "yyyy-MM-dd" string into a weekday name
 * with a "dd/MM" or today label, and tracks one selected day. The selection is kept both as an
 * adapter position and as the view last styled as selected. A click goes from the holder's
 * listener through updateSelectedDay, which recolours the new view and reverts the old one, and
 * then on to parentFragment.selectScheduleDay. setLayoutManager must be called before any
 * selection change, because finding views by position goes through the layout manager. Each item
 * is sized so that five days fill the display width.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.mobile.ui.components.OZHorizontalLinearLayoutManager;
import com.oz.mobile.util.OZUtils;

import org.joda.time.LocalDate;

import java.util.ArrayList;

public class OZScheduleDayFilterAdapter extends RecyclerView.Adapter<OZScheduleDayFilterAdapter.OZScheduleFilterViewHolder> {

    /**
     * Date strings in "yyyy-MM-dd" form, one per item; loadData replaces the contents but does not
     * notify the adapter.
     */
    private ArrayList<String> scheduleDaysList = new ArrayList<>();
    private Context context;

    private OZHorizontalLinearLayoutManager layoutManager;
    private int channelColor;
    private OZChannelScheduleListView parentFragment;

    // used for storing the position and view of the current selected day in the schedule day picker in order to update the style's of the items easily
    private int currentPosition;
    /**
     * May be null, or may not match currentPosition after resetSelectedDay; updateSelectedDay then
     * looks the old view up again by currentPosition.
     */
    private View currentScheduleDay;

    public OZScheduleDayFilterAdapter(Context context, int channelColor, OZChannelScheduleListView parentFragment) {
        this.context = context;
        this.channelColor = channelColor;
        this.parentFragment = parentFragment;
    }

    private String getItem(int position) {
        return scheduleDaysList.get(position);
    }


    /**
     * A null layout is ignored, so an off-screen day is left alone here and gets its style from
     * onBindViewHolder when it is next bound.
     */
    private void setScheduleDayStyle(View scheduleDayLayout, int backgroundColor, int textColor, int visibility) {
        if (scheduleDayLayout != null) {
            TextView title = (TextView) scheduleDayLayout.findViewById(R.id.schedule_day_title);
            TextView subTitle = (TextView) scheduleDayLayout.findViewById(R.id.schedule_day_subtitle);


            scheduleDayLayout.findViewById(R.id.schedule_day_box).setBackgroundColor(backgroundColor);
            // the header background is tinted with a color filter
            scheduleDayLayout.findViewById(R.id.schedule_day_header).getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);

            scheduleDayLayout.findViewById(R.id.schedule_day_header).setVisibility(visibility);
            title.setTextColor(textColor);
            subTitle.setTextColor(textColor);
        }
    }

    /**
     * Restyles only when the position actually changes; clicking the selected day again just
     * stores the same position. Example: current 2, click on 4: the view at 4 gets the channel
     * colour and visible header, the view for 2 is reverted, and both fields now point at 4.
     */
    private void updateSelectedDay(View scheduleDayLayout, int position) {
        if (this.currentPosition != position) {

            if (currentScheduleDay == null) {
                // A null result here, because the old day is off screen, makes the deselect call
                // below a no-op.
                currentScheduleDay = layoutManager.findViewByPosition(this.currentPosition);
            }

            int selectedDayTextColor = ContextCompat.getColor(context, R.color.schedule_day_text_selected);
            setScheduleDayStyle(scheduleDayLayout, channelColor, selectedDayTextColor, View.VISIBLE);


            int deselectedDayBackgroundColor = ContextCompat.getColor(context, R.color.schedule_day_background);
            int deselectedDayTextColor = ContextCompat.getColor(context, R.color.schedule_day_text);
            setScheduleDayStyle(currentScheduleDay, deselectedDayBackgroundColor, deselectedDayTextColor, View.INVISIBLE);

            currentScheduleDay = scheduleDayLayout;
        }

        // Stored even when nothing was restyled, so later binds colour items against the latest
        // selection.
        this.currentPosition = position;
    }

    /**
     * Drops the cached view so the next selection change finds the old day by position, not
     * through a view that may since have been recycled.
     */
    public void resetSelectedDay() {
        this.currentScheduleDay = null;
    }

    public void updateSelectedDay(int position) {
        // For a position outside the visible range the view is null, so nothing is coloured as
        // selected now; currentScheduleDay becomes null and the item is styled when bound.
        updateSelectedDay(findViewById(position), position);
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position.
     * Example: first 3, last 7: position 5 gives child 2, position 8 gives null.
     */
    public View findViewById(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return (position >= first && position <= last)
                ? layoutManager.getChildAt(position - first)
                : null;
    }


    @Override
    public OZScheduleFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_day, parent, false);

        return new OZScheduleFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OZScheduleFilterViewHolder holder, final int position) {
        // tag for the click listener
        holder.scheduleDay.setTag(position);
        String date = getItem(position);

        // Joda throws if a string does not match the pattern, so every loaded entry must be in
        // "yyyy-MM-dd" form.
        LocalDate dateTime = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(date);

        String subTitle = OZUtils.isToday(dateTime)
                ? context.getResources().getString(R.string.schedule_today)
                : org.joda.time.format.DateTimeFormat.forPattern("dd/MM").print(dateTime);

        // A null locale makes Joda use the default locale for the weekday name.
        holder.scheduleDayTitle.setText(dateTime.dayOfWeek().getAsText(null));
        holder.scheduleDaySubtitle.setText(subTitle);

        // Both branches set every style property, because a recycled holder may still carry the
        // selected look of another position.
        if (this.currentPosition == position) {
            int textColor = ContextCompat.getColor(context, R.color.schedule_day_text_selected);
            setScheduleDayStyle(holder.scheduleDay, channelColor, textColor, View.VISIBLE);
        } else {
            int backgroundColor = ContextCompat.getColor(context, R.color.schedule_day_background);
            int textColor = ContextCompat.getColor(context, R.color.schedule_day_text);
            setScheduleDayStyle(holder.scheduleDay, backgroundColor, textColor, View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return scheduleDaysList.size();
    }

    public void loadData(ArrayList<String> objs) {
        // A null list is ignored and the previous days stay in place.
        if (objs != null) {
            this.scheduleDaysList.clear();
            this.scheduleDaysList.addAll(objs);
        }
    }

    /**
     * Only the index changes; views pick up the new selection when they are next bound or when
     * updateSelectedDay runs.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setLayoutManager(OZHorizontalLinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Gives the same value as getItemCount.
     */
    public int getCount() {
        return scheduleDaysList.size();
    }


    public class OZScheduleFilterViewHolder extends RecyclerView.ViewHolder {
        public View scheduleDay;
        public TextView scheduleDayTitle;
        public TextView scheduleDaySubtitle;

        public OZScheduleFilterViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            // Both typefaces are created from assets again for each new holder.
            Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
            Typeface fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

            scheduleDay = itemView.findViewById(R.id.schedule_day_root_layout);
            scheduleDay.setOnClickListener(new OZScheduleDayOnClickListener());

            //needed for calculating the schedule day item length
            int listItemDividerWidth = (int) context.getResources().getDimension(R.dimen.schedule_list_item_divider);
            // five days with their dividers share the screen width
            int leftWidth = OZUtils.getDisplaySize(context).x - listItemDividerWidth * 5;
            // Example: a 1080-pixel display and 4-pixel dividers give 1080 - 20 = 1060, so each
            // item is 212 pixels wide.
            scheduleDay.getLayoutParams().width = leftWidth / 5;

            scheduleDayTitle = (TextView) itemView.findViewById(R.id.schedule_day_title);
            scheduleDayTitle.setTypeface(fontSemiBoldCondensed);

            scheduleDaySubtitle = (TextView) itemView.findViewById(R.id.schedule_day_subtitle);
            scheduleDaySubtitle.setTypeface(fontRegular);
        }

        private class OZScheduleDayOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The tag is set to the bound position in onBindViewHolder, so it follows the
                // holder as it is recycled.
                int position = (Integer) view.getTag();
                updateSelectedDay(view, position);
                parentFragment.selectScheduleDay(position);
            }
        }
    }
}
