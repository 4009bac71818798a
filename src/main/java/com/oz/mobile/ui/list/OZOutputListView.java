/*
 * Builds a single-choice list of audio outputs, with the local device first and the names of the
 * AirPlay devices in OZMainActivity.deviceMap after it. The checked row is kept as a plain index
 * in OZDataStore: a tap stores the index, and each resume checks the stored index again. Index 0
 * therefore always means the local device, and index n means the nth device in the map's iteration
 * order.
 */
package com.oz.mobile.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oz.eon.R;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.ui.OZBaseListFragment;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.list.adapters.OZOutputListAdapter;

import com.oz.stubs.airplay.AirPlayDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class OZOutputListView extends OZBaseListFragment {

    private static final String TAG = OZOutputListView.class.getSimpleName();

    private OZOutputListAdapter outputListAdapter;

    /**
     * Positions here are the indexes OZDataStore stores, so row order matters: the local-device
     * label, then device names in the order deviceMap.values() yields them.
     */
    private ArrayList<String> initOutputList() {

        ArrayList<String> outputList = new ArrayList<>();

        outputList.add(getActivity().getString(R.string.output_local_device));

        Collection<AirPlayDevice> deviceList = OZMainActivity.deviceMap.values();

        if (deviceList != null) {
            for (AirPlayDevice device : deviceList) {
                // A null entry throws NullPointerException here, so building the list stops
                // instead of adding a null name.
                Objects.requireNonNull(device);
                outputList.add(device.getName());
            }
        }

        return outputList;
    }

    private void setSelected() {

        int outputMenuPosition = OZDataStore.getOutputMenuPosition();

        // Runs from onResume, after onCreateView has set the adapter, so the stored index refers
        // to rows built by initOutputList.
        getListView().setItemChecked(outputMenuPosition, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_output, container, false);

        ArrayList<String> outputList = initOutputList();

        // Bind to our new adapter.
        outputListAdapter = new OZOutputListAdapter(getActivity(), outputList);

        setListAdapter(outputListAdapter);

        return view;
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {

        // The stored index is read back by setSelected on the next resume.
        OZDataStore.setOutputMenuPosition(position);

        outputListAdapter.getItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();

        setSelected();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
