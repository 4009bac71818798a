/*
 * Shows a dialog that lists in-app purchase products, with a logo image and a brand color
 * background, all taken from the fragment arguments. onCreate reads the arguments. onCreateDialog
 * inflates the layout and loads the logo. It then either fills the RecyclerView through
 * IapProductsAdapter or shows the error text when the product list is null or empty. A product tap
 * comes back through onAdapterClick, which passes it to the listener and closes the dialog. Cancel
 * reports a cancel instead. setProductsPriceMap must be called before onCreateDialog, because the
 * map is handed to the adapter there.
 */
package com.oz.mobile.ui.dialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.eon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IapProductsDialogFragment extends DialogFragment implements IapProductsAdapter.IapProductsListener {

    private IapProductsDialogListener listener;
    private IapProductsResponse googleProductsResponse;
    private String imageUrl;
    private String brandColor;
    private RecyclerView rvProducts;
    private ImageView ivLogo;
    private HashMap<String, String> mapProducts;
    private TextView tvErrorMessage;

    /**
     * Needs tvErrorMessage, which is only set inside onCreateDialog. The typeface is loaded from
     * assets on every call, using the font path held in a string resource.
     */
    private void displayErrorMessage(){
        Typeface tfErrorXfinity = Typeface.createFromAsset(getActivity().getResources().getAssets(), getActivity().getString(R.string.font_semi_bold));
        tvErrorMessage.setTypeface(tfErrorXfinity);
        tvErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * With no listener set, the tap is ignored and the dialog stays open. Otherwise the listener
     * hears about the product before the dialog is dismissed.
     */
    @Override
    public void onAdapterClick(IapProduct product) {
        if (listener != null) {
            listener.onGoogleIapProductClick(product);
            dismiss();
        }
    }

    /**
     * The host implements this to learn whether the user chose a product or pressed Cancel.
     */
    public interface IapProductsDialogListener {
        public void onGoogleIapProductClick(IapProduct product);
        public void onGoogleIapProductCanceled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys are "products", "image" and "color". With no arguments all three
        // fields stay null, and onCreateDialog then shows the error message.
        if (getArguments() != null) {
            googleProductsResponse = (IapProductsResponse) getArguments().getSerializable("products");

            this.imageUrl = getArguments().getString("image");
            this.brandColor = getArguments().getString("color");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_iap, null);
        rvProducts = (RecyclerView) root.findViewById(R.id.rv_iap);
        ivLogo = (ImageView) root.findViewById(R.id.iv_logo);
        // Color.parseColor throws on a null or malformed string, such as "red-ish". The catch
        // keeps the dialog working and just leaves the logo background unchanged; a value like
        // "#FF0000" parses normally.
        try {
            ivLogo.setBackgroundColor(Color.parseColor(brandColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvErrorMessage = (TextView) root.findViewById(R.id.tv_error_iap_message);

        // Glide loads the image into the same view, so the image is drawn on top of the brand
        // color background.
        Glide.with(getActivity())
                .load(imageUrl)
                .into(ivLogo);

        // If the response, its data or its product list is null, the else branch shows the error
        // text. An empty list gets the same treatment just below.
        if(googleProductsResponse != null && googleProductsResponse.getData() != null
                && googleProductsResponse.getData().getIapProducts()!= null ){
            if(googleProductsResponse.getData().getIapProducts().isEmpty()) {
                displayErrorMessage();
            }else{
                tvErrorMessage.setVisibility(View.GONE);
                // The adapter receives its own ArrayList copy, so it does not share the response's
                // list.
                ArrayList<IapProduct> products = new ArrayList<IapProduct>(googleProductsResponse.getData().getIapProducts());
                // mapProducts is still null here if setProductsPriceMap was never called.
                IapProductsAdapter adapter = new IapProductsAdapter(getActivity(), products, this, mapProducts);
                rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvProducts.setAdapter(adapter);
            }
        }
        else {
            displayErrorMessage();
        }
        builder.setView(root)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is told about the cancel before the dialog closes.
                        if(dialog != null) {
                            if (listener != null) {
                                listener.onGoogleIapProductCanceled();
                            }
                            dialog.cancel();
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setListener(IapProductsDialogListener listener) {
        this.listener = listener;
    }

    public void setProductsPriceMap(HashMap<String,String> map) {
        this.mapProducts = map;
    }
}
