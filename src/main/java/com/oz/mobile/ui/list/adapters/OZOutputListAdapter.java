/*
 * Adapter that shows a list of strings as rows of the list_output_item layout, each with a light
 * condensed font. It copies the caller's list once at construction and binds each row through a
 * ViewHolder kept in the row's tag. Each row's text view is also tagged with its list position.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import com.oz.eon.R;

import java.util.ArrayList;

public class OZOutputListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> deviceList;
	
	private Typeface fontLightCondensed;
	
	private AQuery aqList;
	
	static class ViewHolder {
    	TextView outputText; 
    }
	
	public OZOutputListAdapter(Context context, ArrayList<String> deviceList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
	    this.fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
	    
	    // Copies into a new list, so later changes to the caller's list do not reach this adapter;
	    // the rows shown are fixed at construction.
	    this.deviceList = new ArrayList<String>();
	    this.deviceList.addAll(deviceList);
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public String getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     View viewToUse = null;

	     ViewHolder holder;
	     // A null convertView means there is no recycled row to reuse: inflate one, set the font
	     // once and cache the TextView in the tag. Recycled rows reuse that holder and only have
	     // their text and tag rebound.
	     if (convertView == null) {
	       viewToUse = inflater.inflate(R.layout.list_output_item, null);
	       
	       holder = new ViewHolder();
	       holder.outputText = (TextView)viewToUse.findViewById(R.id.outputText);
	       holder.outputText.setTypeface(fontLightCondensed);	            
		   viewToUse.setTag(holder);
	     } else {
	    	 viewToUse = convertView;
	       holder = (ViewHolder) viewToUse.getTag();
	     }
	     
	     aqList = new AQuery(viewToUse);
	     
	     String data = getItem(position);
	     // The position tag on the text view lets other code find out which row was touched.
	     aqList.id(holder.outputText).tag(position).text(data);
	     
	     return viewToUse;
	}

}
