/*
 * Adapter that shows channels as full-width poster cards and opens a channel screen when a card is
 * tapped. Callers fill the list with initData, updateData or clearData, and getView binds each
 * channel's name and a transformed poster URL into the card. A tap reads the card's position tag
 * and checks the network. It then starts a background task that fetches the full channel by id and
 * afterwards starts OZChannelActivity with it. Only one fetch task is kept at a time.
 */
package com.oz.mobile.ui.list.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZPortalChannelListAdapter extends BaseAdapter {
	
	private static final String TAG = OZPortalChannelListAdapter.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	
	private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;  
	private final Typeface fontSemiBoldCondensed;
	
	private Activity activity;
	
	private AQuery aqList;

	private Point mDisplaySize;
	private ArrayList<Channel> channels;
	
	/**
	 * Card height over width (9:16). For example, a 1080-pixel-wide display gives cards 607 pixels
	 * tall after the int cast.
	 */
	private final float cardAspectRatio = 0.5625f;
	
    /**
     * Holds the most recent fetch so a new tap can cancel the previous one.
     */
    private OZClubDataTask clubDataTask = null;
	
	static class ViewHolder {
		public FrameLayout box;
    	public TextView channelTitle;
    	public ImageView previewImage;
    	public ArrayList<TextView> tags;
    }
	
	public OZPortalChannelListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
	    // load ordinary fonts
	    fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));      
	    fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));     
	    fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
	           
	    this.channels = new ArrayList<Channel>();
	}
	
	private void startChannelActivity(Channel channel) {
		Intent i = new Intent(context, OZChannelActivity.class);
		i.putExtra("CHANNEL", (Parcelable) channel);
		i.putExtra("EXTRAS_STARTED_FROM_LOGIN", false);        
    	// NEW_TASK together with CLEAR_TASK starts the channel screen in a task cleared of its
    	// existing activities, so Back does not return to this list.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
    			Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	context.startActivity(i);
	}
	
	/**
	 * Cancelling the earlier task stops its onPostExecute from running, so only the latest tap
	 * opens a channel.
	 */
	private void startClubDataTask(String channelId) {
        if (clubDataTask != null) {
        	clubDataTask.cancel(true);
        }
        clubDataTask = new OZClubDataTask();
        clubDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId);
    }
			
	/**
	 * Replaces the contents without calling notifyDataSetChanged, unlike clearData, so the caller
	 * decides when the list redraws.
	 */
	public void initData(ArrayList<Channel> aChannels) {
		this.channels.clear();
        this.channels.addAll(aChannels);
    }
	
	/**
	 * Appends after the existing items, for example a further page, and also does not notify
	 * observers.
	 */
	public void updateData(ArrayList<Channel> aChannels) {
        this.channels.addAll(aChannels);
    }
	
	public void clearData() {
        this.channels.clear();
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Channel getItem(int position) {
		return channels.get(position);
	}
	
	/**
	 * Linear scan that returns the first channel whose id matches, or null when none does.
	 */
	public Channel getItemById(String channelId) {
		for (Channel channel: channels) {
			if (channel.getId().equals(channelId)) {
				return channel;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	     View viewToUse = null;

	     ViewHolder holder;
	     if (convertView == null) {
	    	 holder = new ViewHolder();
	    	 holder.tags = new ArrayList<TextView>();

	    	 // The context must be an Activity here or this cast throws.
	    	 activity = (Activity) this.context;
	    	 viewToUse = inflater.inflate(R.layout.portal_card, null);
	    	 
	    	 holder.box = (FrameLayout) viewToUse.findViewById(R.id.card);
	    	 holder.box.setOnClickListener(new OZChannelPageOnClickListener());
	    	 	    	 
	    	 holder.previewImage = (ImageView) viewToUse.findViewById(R.id.preview_image);
	    	 holder.channelTitle = (TextView) viewToUse.findViewById(R.id.channel_title);

             // Card width is the full display width, and the height follows from cardAspectRatio.
             // This is done only when a row is inflated, because recycled rows keep these layout
             // params.
             Point size = OZUtils.getDisplaySize(context);
                             
             float width = (float)size.x;
             float height = (float) (width * cardAspectRatio);
             
             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) height);
             
             View box = viewToUse.findViewById(R.id.card_box);
             box.setLayoutParams(params);
             
             viewToUse.setTag(holder);
	     } else {
	       viewToUse = convertView;
	       holder = (ViewHolder) viewToUse.getTag();
	     }
	     
	     Channel channel = getItem(position);
	     
	     aqList = new AQuery(viewToUse);
	     // The click listener reads this position tag to look up the tapped channel, so it must be
	     // reset on every bind.
	     aqList.id(holder.box).tag(position);
	     aqList.id(holder.channelTitle).text(channel.getName());
	     
	     int imageWidth = 800;
    	 int imageQuality = 90;
    	 
    	 // Builds the string "w_800,q_90,f_auto", which is passed with the poster URL to
    	 // OZCloudinaryUtil.transform.
    	 String cloudinaryTransformations = "w_" + imageWidth + ",q_" + imageQuality + ",f_auto";
    	        
    	 String previewUrl = OZCloudinaryUtil.transform(channel.getPosterUrl(), cloudinaryTransformations);

         aqList.id(holder.previewImage).tag(position).image(previewUrl, true, true, 0, 0, null, -2);
	     

	  	return viewToUse;
	}
	  
	private class OZClubDataTask extends AsyncTask<String, Void, String> {
		
		private Channel channel;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
         
        @Override
        protected String doInBackground(String... params) {
        	// Only the first parameter, the channel id, is used.
        	String channelId = params[0];
        	channel = OZAPI2.getChannelById(channelId);
            // The fetched channel is handed on through the channel field, not through this return
            // value.
            return "";
        }
         
        @Override
        protected void onPostExecute(String msg) {  
            super.onPostExecute(msg);
            // Runs on the UI thread after the fetch and opens the screen with the fetched channel.
            startChannelActivity(channel);
        }
	}
   

	private class OZChannelPageOnClickListener implements View.OnClickListener {
		@Override
	    public void onClick(View view) {
			// Without a connection no fetch is started; a short toast is shown instead.
			boolean connected = OZNetworkMonitor.isConnected(context);
    		if (connected) { 
				// Relies on the Integer position that getView stored in the card's tag.
				int position = (Integer) view.getTag();
				Channel channel = getItem(position);
				startClubDataTask(channel.getId());
    		} else {
    			Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
    		}
		}
	}
}
