/*
 * Shows two lists on one screen: a horizontally scrolling row of cards and a vertical list of info
 * rows. init, run from onViewCreated, fills each backing list just before building its adapter, so
 * each adapter gets the freshly built list. onCreate reads the optional "param1" and "param2"
 * arguments, which are only stored.
 */
package zenbeno.in.letoilcontrol.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenbeno.in.letoilcontrol.adapters.UpdatesCardAdapter;
import zenbeno.in.letoilcontrol.adapters.UpdatesInfoAdapter;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.List;

public class UpdatesFragment extends Fragment {

    private String mParam1;
    private String mParam2;
    /**
     * Public, yet addItemsToRecyclerViewArrayList replaces this instance. Outside code that kept
     * the first, empty list won't see the cards.
     */
    public List updateCardList = new ArrayList();
    private RecyclerView recyclerViewUpdateCard, recyclerViewUpdateInfo;
    private List updateInfoList = new ArrayList();
    private UpdatesCardAdapter updatesCardAdapter;
    private UpdatesInfoAdapter updatesInfoAdapter;
    LinearLayoutManager HorizontalLayout;

    public UpdatesFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }


    private void init(View view) {

        recyclerViewUpdateCard = view.findViewById(R.id.recyclerViewUpdateCard);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // This vertical manager is overridden by HorizontalLayout before the adapter is set, so
        // the card row scrolls horizontally.
        recyclerViewUpdateCard.setLayoutManager(linearLayoutManager);

        // Fill before constructing UpdatesCardAdapter, which receives the list reference current
        // at that moment.
        addItemsToRecyclerViewArrayList();

        updatesCardAdapter = new UpdatesCardAdapter(updateCardList);
        HorizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewUpdateCard.setLayoutManager(HorizontalLayout);
        recyclerViewUpdateCard.setAdapter(updatesCardAdapter);

        recyclerViewUpdateInfo = view.findViewById(R.id.recyclerViewUpdateInfo);
        LinearLayoutManager infoLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewUpdateInfo.setLayoutManager(infoLayoutManager);

        // Same order for the info list: fill first, then build UpdatesInfoAdapter from the new
        // list.
        addDataInArrayList();
        updatesInfoAdapter = new UpdatesInfoAdapter(updateInfoList);
        recyclerViewUpdateInfo.setAdapter(updatesInfoAdapter);
    }


    /**
     * Replaces updateCardList with the ten strings "1" to "10" in order. Each call creates a new
     * list rather than appending.
     */
    public void addItemsToRecyclerViewArrayList() {
        updateCardList = new ArrayList<>();
        updateCardList.add("1");
        updateCardList.add("2");
        updateCardList.add("3");
        updateCardList.add("4");
        updateCardList.add("5");
        updateCardList.add("6");
        updateCardList.add("7");
        updateCardList.add("8");
        updateCardList.add("9");
        updateCardList.add("10");
    }

    /**
     * Replaces updateInfoList with ten fixed name strings. As with the card list, each call
     * creates a new instance.
     */
    public void addDataInArrayList() {
        updateInfoList = new ArrayList<>();
        updateInfoList.add("Alex Carter");
        updateInfoList.add("Ben Foster");
        updateInfoList.add("Chris Grant");
        updateInfoList.add("Dana Hughes");
        updateInfoList.add("Ella Irwin");
        updateInfoList.add("Fiona Jones");
        updateInfoList.add("George Klein");
        updateInfoList.add("Henry Jones");
        updateInfoList.add("Iris Lowe");
        updateInfoList.add("Julia Moore");
    }


}
