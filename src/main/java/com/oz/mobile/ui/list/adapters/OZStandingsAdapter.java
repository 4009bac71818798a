/*
 * Turns a list of Datum standings rows into RecyclerView rows. loadData wraps each Datum in a
 * StandingsItem and puts a header spacer and a column-title row in front of them. getItemViewType
 * reads the type stored in each StandingsItem, onCreateViewHolder inflates one layout per type,
 * and onBindViewHolder fills only TYPE_ITEM rows from their Datum. The two typefaces are loaded
 * once in the constructor and shared by the inner holder classes. StandingsItem.equals and
 * DiffCallback compare rows by Datum id and by the team's displayed fields.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.Glide;
import com.oz.api.data.Datum;
import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;
import java.util.List;

public class OZStandingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OZScheduleAdapter";

    /**
     * View-type codes stored in each StandingsItem, returned by getItemViewType and switched on in
     * onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_TITLE = 2;

    private Typeface fontRegularCondensed;
    private Typeface fontSemiBoldCondensed;

    /**
     * Starts empty, so getItemCount is 0 until loadData receives a non-null list.
     */
    private List<StandingsItem> items;

    private Context context;

    public OZStandingsAdapter(Context context) {
        this.context = context;

        this.items = new ArrayList<>();

        // Both typefaces are built once per adapter from asset paths held in string resources,
        // rather than once per row.
        this.fontRegularCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular_condensed));
        this.fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_semi_bold_condensed));
    }

    private StandingsItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Same value as getItemCount, so it includes the header and title rows (for example, 5 for
     * three teams).
     */
    public int getCount() {
        return this.items.size();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // StandingsItem does not override hashCode, so this is the identity hash, and every
        // StandingsItem rebuilt by loadData gets a new id.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    /**
     * Rebuilds the whole row list from newData, for example three Datum give five items: header,
     * title and three team rows. On null the current rows are kept, but the adapter is still
     * notified.
     */
    public void loadData(List<Datum> newData) {

        if (newData != null) {

            // A fresh list is assigned, so the previous list object is left unchanged.
            this.items = new ArrayList<>();

            this.items.clear();

            // Header then title, so while data is loaded these always sit at positions 0 and 1 and
            // team rows start at 2.
            this.items.add(new StandingsItem(TYPE_HEADER, null));
            this.items.add(new StandingsItem(TYPE_TITLE, null));

            StandingsItem item;

            for (Datum datum : newData) {
                item = new StandingsItem(TYPE_ITEM, datum);
                this.items.add(item);
            }
        }

        // A full refresh: every visible row is rebound, with no per-row change events.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        // Header and title rows have static content and a null Datum, so only team rows are bound.
        if (itemType == TYPE_ITEM) {
            ((ItemViewHolder)holder).bindData(getItem(position).getDatum());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case TYPE_HEADER: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_navigation_padding, parent, false);
                // The inflated spacer's height is replaced with OZUtils.getNavigationHeaderHeight
                // before the holder is returned, so the view is laid out with that height.
                ViewGroup.LayoutParams headerViewLayoutParams = v.getLayoutParams();
                headerViewLayoutParams.height = OZUtils.getNavigationHeaderHeight(parent.getContext());
                return new HeaderViewHolder(v);
            }
            case TYPE_TITLE: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.standings_list_header, parent, false);
                return new TitleViewHolder(v);
            }
            case TYPE_ITEM: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.standings_list_item, parent, false);
                return new ItemViewHolder(v);
            }
        }

        // Reached only for a viewType outside the three codes above.
        return null;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Column captions never change, so their typeface is set once here and not on bind.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        TextView matches;
        TextView wins;
        TextView looses;
        TextView draws;
        TextView points;

        public TitleViewHolder(View itemView) {
            super(itemView);

            this.name = (TextView) itemView.findViewById(R.id.standings_header_name);
            this.matches = (TextView) itemView.findViewById(R.id.standings_header_total_matches);
            this.wins = (TextView) itemView.findViewById(R.id.standings_header_total_wins);
            this.looses = (TextView) itemView.findViewById(R.id.standings_header_total_looses);
            this.draws = (TextView) itemView.findViewById(R.id.standings_header_total_draws);
            this.points = (TextView) itemView.findViewById(R.id.standings_header_total_points);

            this.name.setTypeface(fontSemiBoldCondensed);
            this.matches.setTypeface(fontSemiBoldCondensed);
            this.wins.setTypeface(fontSemiBoldCondensed);
            this.looses.setTypeface(fontSemiBoldCondensed);
            this.draws.setTypeface(fontSemiBoldCondensed);
            this.points.setTypeface(fontSemiBoldCondensed);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView number;
        TextView name;
        TextView matches;
        TextView wins;
        TextView looses;
        TextView draws;
        TextView points;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.icon = (ImageView) itemView.findViewById(R.id.standings_item_icon);
            this.number = (TextView) itemView.findViewById(R.id.standings_item_number);
            this.name = (TextView) itemView.findViewById(R.id.standings_item_name);
            this.matches = (TextView) itemView.findViewById(R.id.standings_item_total_matches);
            this.wins = (TextView) itemView.findViewById(R.id.standings_item_total_wins);
            this.looses = (TextView) itemView.findViewById(R.id.standings_item_total_looses);
            this.draws = (TextView) itemView.findViewById(R.id.standings_item_total_draws);
            this.points = (TextView) itemView.findViewById(R.id.standings_item_total_points);
        }

        /**
         * Typefaces are applied again on each bind, and every text field is overwritten, so a
         * recycled view shows only this Datum's values.
         */
        public void bindData(Datum datum) {

            // With a null Datum the view keeps whatever an earlier bind put there.
            if (datum == null)
                return;

            // An empty logo URL loads nothing, which cancels any earlier load and clears the icon.
            if (!datum.getLogoUrl().isEmpty())
                Glide.with(context).load(datum.getLogoUrl()).into(this.icon);
            else
                Glide.with(context).load((String) null).into(this.icon);

            this.number.setTypeface(fontRegularCondensed);
            this.name.setTypeface(fontRegularCondensed);
            this.matches.setTypeface(fontRegularCondensed);
            this.wins.setTypeface(fontRegularCondensed);
            this.looses.setTypeface(fontRegularCondensed);
            this.draws.setTypeface(fontRegularCondensed);
            this.points.setTypeface(fontRegularCondensed);

            // String concatenation turns each value into text, so a null field shows as "null"
            // instead of throwing.
            this.number.setText("" + datum.getPosition());
            this.name.setText("" + datum.getTeamName());
            this.matches.setText("" + datum.getTotalMatches());
            this.wins.setText("" + datum.getTotalWins());
            this.looses.setText("" + datum.getTotalLooses());
            this.draws.setText("" + datum.getTotalDraws());
            this.points.setText("" + datum.getTotalPoints());
        }
    }


    /**
     * Pairs a row type with its Datum. Header and title items carry a null Datum.
     */
    public class StandingsItem {

        private int type = TYPE_ITEM;

        private Datum datum;

        public StandingsItem(int type, Datum datum) {
            this.type = type;
            this.datum = datum;
        }

        public Datum getDatum() {
            return this.datum;
        }

        public int getType() {
            return this.type;
        }

        public void setDatum(Datum datum) {
            this.datum = datum;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Two items are equal only if both have a Datum and team name, logo URL, position, draws,
         * looses, wins and matches all match. Points and id are not compared.
         */
        @Override
        public boolean equals(Object obj) {

            if ((obj instanceof StandingsItem)) {

                StandingsItem item = (StandingsItem) obj;

                // Header and title items, whose Datum is null, are therefore never equal to any
                // item, including themselves.
                if ((item.getDatum() == null) || (getDatum() == null))
                    return false;

                if (!getDatum().getTeamName().equals(item.getDatum().getTeamName()))
                    return false;

                if (!getDatum().getLogoUrl().equals(item.getDatum().getLogoUrl()))
                    return false;

                if (!getDatum().getPosition().equals(item.getDatum().getPosition()))
                    return false;

                if (!getDatum().getTotalDraws().equals(item.getDatum().getTotalDraws()))
                    return false;

                if (!getDatum().getTotalLooses().equals(item.getDatum().getTotalLooses()))
                    return false;

                if (!getDatum().getTotalWins().equals(item.getDatum().getTotalWins()))
                    return false;

                if (!getDatum().getTotalMatches().equals(item.getDatum().getTotalMatches()))
                    return false;

                return true;
            }

            return false;
        }

    }

    /**
     * Row identity is the Datum id, and row content is checked through StandingsItem.equals.
     */
    private class DiffCallback extends DiffUtil.ItemCallback<StandingsItem> {

        @Override
        public boolean areItemsTheSame(StandingsItem oldStandingsItem, StandingsItem newStandingsItem) {

            // Only the old item's type is checked, so an old header or title counts as the same as
            // whatever new item it is paired with.
            if ((oldStandingsItem.getType() == TYPE_HEADER) || (oldStandingsItem.getType() == TYPE_TITLE)) {
                return true;
            } else {

                if ((oldStandingsItem.getDatum() == null) || (newStandingsItem.getDatum() == null))
                    return false;

                // Two team rows are the same entry when their Datum ids are equal, even if their
                // position or totals differ.
                return oldStandingsItem.getDatum().getId().equals(newStandingsItem.getDatum().getId());
            }
        }

        @Override
        public boolean areContentsTheSame(StandingsItem oldStandingsItem, StandingsItem newStandingsItem) {

            if ((oldStandingsItem.getType() == TYPE_HEADER) || (oldStandingsItem.getType() == TYPE_TITLE)) {
                return true;
            } else {

                if ((oldStandingsItem.getDatum() == null) || (newStandingsItem.getDatum() == null))
                    return false;

                // Falls back on StandingsItem.equals, so a change in points alone is reported as
                // unchanged content.
                return oldStandingsItem.equals(newStandingsItem);
            }
        }
    }
}
