/*
 * Binds each IapProduct of the given list to an iap_product_item row, with its title, description
 * and the price found under its product identifier in mapProducts. The two typefaces are loaded
 * once in the constructor and applied by every holder. A tap on a row hands that row's product to
 * the listener. The list and map are used as passed in, and getItemCount reads the list's current
 * size.
 */
package com.oz.mobile.ui.dialogFragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.iap.IapProduct;
import com.oz.eon.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the in-app products dialog: title, description and the store price, looked up by
 * product identifier in mapProducts. A product the store gave no price for shows no price.
 */
public class IapProductsAdapter extends RecyclerView.Adapter<IapProductsAdapter.IapProductViewHolder> {

    /**
     * Receives the product of the tapped row.
     */
    public interface IapProductsListener {
        void onAdapterClick(IapProduct product);
    }

    private final Activity activity;
    private final ArrayList<IapProduct> products;
    private final IapProductsListener listener;
    /**
     * Product identifier to display price; may be null, and then no row shows a price.
     */
    private final HashMap<String, String> mapProducts;
    private final Typeface fontRegular;
    private final Typeface fontSemiBold;

    public IapProductsAdapter(Activity activity, ArrayList<IapProduct> products, IapProductsListener listener, HashMap<String, String> mapProducts) {
        this.activity = activity;
        this.products = products;
        this.listener = listener;
        this.mapProducts = mapProducts;
        // Created once per adapter from the asset paths in the string resources, not once per row.
        fontRegular = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_regular));
        fontSemiBold = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_semi_bold));
    }

    @Override
    public IapProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.iap_product_item, parent, false);
        return new IapProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IapProductViewHolder holder, int position) {
        final IapProduct product = products.get(position);
        holder.title.setText(product.getTitle());
        holder.description.setText(product.getDescription());
        // A null map and a missing key both lead to an empty price; setting "" also clears a price
        // left in a recycled holder.
        String price = mapProducts != null ? mapProducts.get(product.getProductIdentifier()) : null;
        holder.price.setText(price != null ? price : "");
        // Set again on every bind because holders are reused; the listener captures this row's
        // product.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdapterClick(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Non-static so the holder can read the adapter's typefaces.
     */
    class IapProductViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView price;

        IapProductViewHolder(View itemView) {
            super(itemView);
            // Fonts are set once per holder, since they never change between rows.
            title = (TextView) itemView.findViewById(R.id.tv_iap_title);
            title.setTypeface(fontSemiBold);
            description = (TextView) itemView.findViewById(R.id.tv_iap_description);
            description.setTypeface(fontRegular);
            price = (TextView) itemView.findViewById(R.id.tv_iap_price);
            price.setTypeface(fontSemiBold);
        }
    }
}
