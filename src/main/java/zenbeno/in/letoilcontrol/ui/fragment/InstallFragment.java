/*
 * Shows a vertical list built from strings fixed in code. Once the view exists, init finds the
 * RecyclerView, sets a vertical LinearLayoutManager, fills switchList and hands it to a new
 * InstallSwitchAdapter.
 */
package zenbeno.in.letoilcontrol.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenbeno.in.letoilcontrol.adapters.InstallSwitchAdapter;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.List;

public class InstallFragment extends Fragment {

    private RecyclerView recyclerViewInstalledSwitch;
    /**
     * Null until init runs. Only AddItemsToRecyclerViewArrayList fills it.
     */
    private List switchList;
    private InstallSwitchAdapter installSwitchAdapter;

    public InstallFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_install, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        recyclerViewInstalledSwitch = view.findViewById(R.id.recyclerViewInstalledSwitch);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewInstalledSwitch.setLayoutManager(linearLayoutManager);
        // This must run before the adapter is built, because the adapter gets whatever list
        // switchList refers to at construction. A later call to the fill method creates a new list
        // that this adapter never sees.
        AddItemsToRecyclerViewArrayList();
        installSwitchAdapter = new InstallSwitchAdapter(switchList);
        recyclerViewInstalledSwitch.setAdapter(installSwitchAdapter);
    }

    /**
     * Replaces switchList with a fresh list of ten name strings in fixed order. Calling it again
     * starts over rather than appending.
     */
    public void AddItemsToRecyclerViewArrayList() {
        switchList = new ArrayList<>();
        switchList.add("Alex Carter");
        switchList.add("Ben Foster");
        switchList.add("Chris Grant");
        switchList.add("Dana Hughes");
        switchList.add("Ella Irwin");
        switchList.add("Fiona Jones");
        switchList.add("George Klein");
        switchList.add("Henry Jones");
        switchList.add("Iris Lowe");
        switchList.add("Julia Moore");

    }
}
