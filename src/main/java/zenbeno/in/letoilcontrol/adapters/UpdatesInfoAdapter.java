package zenbeno.in.letoilcontrol.adapters;

import in.letoile.myletoile.R;

import java.util.List;

/**
 * Shows each update info line in its own row: an UpdatesCardAdapter on the info row layout.
 */
public class UpdatesInfoAdapter extends UpdatesCardAdapter {

    /**
     * The raw List is stored as List<String>. Every element must be a String, or binding fails
     * with ClassCastException.
     */
    public UpdatesInfoAdapter(List updateInfoList) {
        super(updateInfoList, R.layout.item_list_view_update_info, R.id.txtViewUpdateInfo);
    }
}
