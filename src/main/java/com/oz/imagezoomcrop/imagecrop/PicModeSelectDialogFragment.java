/*
 * Builds a list dialog with two localised labels. When one is tapped, it passes the matching
 * constant, CAMERA or GALLERY, to the listener given through the setter. The tapped index links
 * each label to its constant, so the labels and picModes must keep the same order.
 */
package com.oz.imagezoomcrop.imagecrop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.oz.eon.R;

/**
 * Asks where a new picture comes from and reports "Camera" or "Gallery" to the listener.
 */
public class PicModeSelectDialogFragment extends DialogFragment {

    public static final String CAMERA = "Camera";
    public static final String GALLERY = "Gallery";

    /**
     * Index 0 must stay the camera and index 1 the gallery, matching the order of the labels in
     * onCreateDialog.
     */
    private final String[] picModes = {CAMERA, GALLERY};
    private IPicModeSelectListener iPicModeSelectListener;

    public interface IPicModeSelectListener {
        void onPicModeSelected(String mode);
    }

    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = {getString(R.string.pic_mode_camera), getString(R.string.pic_mode_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pic_mode_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Until a listener is set, a tap only closes the dialog.
                        if (iPicModeSelectListener != null) {
                            iPicModeSelectListener.onPicModeSelected(picModes[which]);
                        }
                    }
                });
        return builder.create();
    }
}
