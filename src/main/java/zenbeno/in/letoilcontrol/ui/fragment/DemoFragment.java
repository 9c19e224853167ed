/*
 * Builds a screen with one card list. onCreateView inflates the layout, then onViewCreated calls
 * init, which finds the RecyclerView, fills cardList and attaches a horizontal layout manager and
 * the adapter field. onCreate reads the optional "param1" and "param2" arguments into fields.
 */
package zenbeno.in.letoilcontrol.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenbeno.in.letoilcontrol.adapters.RecyclerViewCardAdapter;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.List;

public class DemoFragment extends Fragment {

    private String mParam1;
    private String mParam2;
    private RecyclerView recyclerViewCard;
    /**
     * Raw List. AddItemsToRecyclerViewArrayList replaces this first instance with a new one on
     * each call, so anything holding the old list won't see the new items.
     */
    private List cardList = new ArrayList();
    private RecyclerViewCardAdapter recyclerViewCardAdapter;
    LinearLayoutManager HorizontalLayout;

    public DemoFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both param fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }


    private void init(View view) {
        recyclerViewCard = view.findViewById(R.id.recyclerViewCard);
        // This vertical manager is replaced by HorizontalLayout before the adapter is set, so the
        // list scrolls sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewCard.setLayoutManager(linearLayoutManager);
        AddItemsToRecyclerViewArrayList();

        HorizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCard.setLayoutManager(HorizontalLayout);
        recyclerViewCard.setAdapter(recyclerViewCardAdapter);

    }

    /**
     * Adds the same string resource ten times, so the list holds ten identical entries. It calls
     * getResources, so the fragment must be attached to a context, as it is during init.
     */
    public void AddItemsToRecyclerViewArrayList() {
        cardList = new ArrayList<>();
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
        cardList.add(getResources().getString(R.string.videoTxt));
    }

}
