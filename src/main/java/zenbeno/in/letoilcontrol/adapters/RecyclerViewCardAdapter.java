/*
 * Shows one card for each media item (pdf, video or image) and decides which buttons the card
 * shows from the record that SharedPreferencesManager keeps under the item's title. Taps on the
 * download, card, delete and share controls go to a DemoHomePresenter that is built with this
 * adapter as its DemoHomeView, and most of these taps also log an analytics event. The presenter
 * answers through mediaDownloadedStatus, deleteMediaSuccesfully and mediaDownloadFail. Each of
 * these shows a toast and calls notifyDataSetChanged, so every card is bound again against the
 * stored records. The other DemoHomeView callbacks are empty here.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.Media;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomePresenter;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeView;
import zenbeno.in.letoilcontrol.ui.demohome.StoreServerSataObj;

import com.squareup.picasso.Picasso;

import in.letoile.myletoile.R;

import java.util.ArrayList;

/**
 * The adapter is also the view that its own presenter calls back. The context passed in must be an
 * Activity, because the constructor casts it and the cast throws ClassCastException for any other
 * Context.
 */
public class RecyclerViewCardAdapter extends RecyclerView.Adapter<RecyclerViewCardAdapter.RecyclerViewCardViewHolder> implements DemoHomeView {

    /**
     * The constructor replaces this list with the caller's list. Positions index into that list,
     * and the download paths change its Media objects in place.
     */
    ArrayList<Media> cardList = new ArrayList<>();
    Context context;
    SharedPreferencesManager sharedM;
    DemoHomePresenter demoHomePresenter;
    String deleteFlag="false";


    public RecyclerViewCardAdapter(ArrayList<Media> cardList, Context context) {
        this.cardList = cardList;
        this.context = context;
        demoHomePresenter = new DemoHomePresenter(RecyclerViewCardAdapter.this,
                (Activity) context, false);
        // The shared singleton is used, so records written by other screens under the same title
        // are seen when a card is bound.
        sharedM = SharedPreferencesManager.getInstance(context);

    }

    /**
     * viewType is ignored here, because every position has its own type and all cards share one
     * layout. attachToRoot is false because RecyclerView attaches the row itself.
     */
    @Override
    public RecyclerViewCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_list_view_card, parent, false);


        return new RecyclerViewCardViewHolder(layout);
    }

    /**
     * Works out the card's state from the stored record: no record means the download button is
     * shown; a record means delete and share are shown, plus a play overlay once a local path is
     * known; a record flagged as deleted looks like no record. The final position and sMedia are
     * captured by the click listeners. A later notifyDataSetChanged binds the card again and
     * installs fresh listeners.
     */
    @Override
    public void onBindViewHolder(final RecyclerViewCardViewHolder holder, final int position) {


        //To get media in preference through title
        final Media sMedia = sharedM.getDownloadedMedia(cardList.get(position).getTitle());

        Log.d("sMedia", sMedia+"---"+cardList.get(position).getTitle().toString()+"--"+position);
        holder.txtViewVideoTxt.setText(cardList.get(position).getTitle());
        // Only "pdf", "video" and "image" match the branches below. Any other type gets no
        // thumbnail, and its download or card tap sets no path and sends no request, although the
        // spinner still appears.
        final String type = cardList.get(position).getType();



        //Media present in memory

        if (sMedia != null ) {


            // A stored record means the file was fetched, so delete and share take the place of
            // the download button.
            holder.imgViewDownload.setVisibility(View.INVISIBLE);
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgViewShareVideo.setVisibility(View.VISIBLE);
            holder.mediaDownloadProgressBar.setVisibility(View.INVISIBLE);
            // The play overlay needs a local path. Videos use imgViewPlayButton, and every other
            // type uses imagePlayButton.
            if (sMedia.getLocalMediaPath() != null) {
                if(type.equals("video")){
                holder.imgViewPlayButton.setVisibility(View.VISIBLE);}
                else {holder.imagePlayButton.setVisibility(View.VISIBLE);}

            }

            // This must run after the block above so that it overrides it. deleteMediaSuccesfully
            // stores the record again with this flag set, so the card looks like it was never
            // downloaded.
            if(sMedia.isDeleteFlag()){
                holder.mediaDownloadProgressBar.setVisibility(View.GONE);
                holder.imgDelete.setVisibility(View.INVISIBLE);
                holder.imgViewShareVideo.setVisibility(View.INVISIBLE);
                holder.imgViewDownload.setVisibility(View.VISIBLE);
                holder.imgViewPlayButton.setVisibility(View.INVISIBLE);
                holder.imagePlayButton.setVisibility(View.INVISIBLE);
            }



        } else {
            // Nothing stored for this title: the card offers the download again, also after a
            // failed one.
            holder.imgViewDownload.setVisibility(View.VISIBLE);
            holder.mediaDownloadProgressBar.setVisibility(View.INVISIBLE);
        }

        //Load Thumnail according to file type
        if (type.equals("pdf")) {
            // Picasso shows a placeholder for the type while the thumbnail URL loads, and keeps it
            // if the load fails.
            Picasso.with(context).load(cardList.get(position).getThumbnail()).placeholder(R.mipmap.img_pdf)
                    .into(holder.imageViewCard);
        } else if (type.equals("video")) {
            Picasso.with(context).load(cardList.get(position).getThumbnail()).placeholder(R.mipmap.img_video)
                    .into(holder.imageViewCard);
        } else if (type.equals("image")) {
            Picasso.with(context).load(cardList.get(position).getThumbnail()).placeholder(R.mipmap.img_image)
                    .into(holder.imageViewCard);

        }
        //Download Button click Actions

        holder.imgViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The download button is hidden before the request, so it cannot be tapped again
                // while the spinner runs.
                holder.imgViewDownload.setVisibility(View.INVISIBLE);
                holder.mediaDownloadProgressBar.setVisibility(View.VISIBLE);

                //Pdf type
                if (type.equals("pdf")) {
                    // Changes the list's own Media object. The path becomes the app's external
                    // files directory, then "/", then the current time in milliseconds and ".pdf",
                    // for example <dir>/1234567890123.pdf. The millisecond time keeps each
                    // download's file name distinct.
                    Media downloadMedia = cardList.get(position);
                    downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                            System.currentTimeMillis() + ".pdf");
                    // In this adapter, the outcome is handled by mediaDownloadedStatus or
                    // mediaDownloadFail. Both bind every card again.
                    demoHomePresenter.getMedia(downloadMedia);

                    Bundle params = new Bundle();
                    params.putString("title", downloadMedia.getTitle());
                    // Each download logs "media_download" with the item's title as its only
                    // parameter.
                    BleApp.mFirebaseAnalytics.logEvent("media_download", params);

                } else if (type.equals("video")) {
                    // Same steps as the pdf branch, with an ".mp4" file name.
                    Media downloadMedia = cardList.get(position);
                    downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                            System.currentTimeMillis() + ".mp4");
                    demoHomePresenter.getMedia(downloadMedia);

                    Bundle params = new Bundle();
                    params.putString("title", downloadMedia.getTitle());
                    BleApp.mFirebaseAnalytics.logEvent("media_download", params);

                } else if (type.equals("image")) {
                    // Same steps as the pdf branch, with a ".png" file name.
                    Media downloadMedia = cardList.get(position);
                    downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                            System.currentTimeMillis() + ".png");
                    demoHomePresenter.getMedia(downloadMedia);

                    Bundle params = new Bundle();
                    params.putString("title", downloadMedia.getTitle());
                    BleApp.mFirebaseAnalytics.logEvent("media_download", params);

                }
            }
        });

        //Main layout click
        holder.imageViewCard.setOnClickListener(new View.OnClickListener() {
            // A tap on the card opens the file when a live record exists. It downloads the file
            // again when the record is flagged as deleted, and downloads it when there is no
            // record.
            @Override
            public void onClick(View v) {

                //Check File Pre download

                if (sMedia!=null) {

                    //Open different type of File through click
                    if ( sMedia.getTitle().equals(cardList.get(position).getTitle()))
                    {

                        // "media_play" is logged before the deleted-flag check. A tap on a card
                        // flagged as deleted therefore also logs this event, even though it starts
                        // a download.
                        Bundle params = new Bundle();
                        params.putString("title", sMedia.getTitle());
                        BleApp.mFirebaseAnalytics.logEvent("media_play", params);

                        // A live record opens by its stored type. Only the three known types open
                        // anything.
                        if(!sMedia.isDeleteFlag()) {

                            if (sMedia.getType().equals("video")) {
                                demoHomePresenter.openVideoIntent(sMedia);
                            } else if (sMedia.getType().equals("pdf")) {
                                demoHomePresenter.openPdfIntent(sMedia);
                            } else if (sMedia.getType().equals("image")) {
                                demoHomePresenter.openImageIntent(sMedia);
                            }
                        }else{

                            //Downolad File on main Layout click
                            holder.imgViewDownload.setVisibility(View.INVISIBLE);
                            // The flagged record is left in place. The request goes out with a new
                            // timestamped path, as it does from the download button.
                            holder.mediaDownloadProgressBar.setVisibility(View.VISIBLE);

                            //Pdf type
                            if (type.equals("pdf")) {
                                Media downloadMedia = cardList.get(position);
                                downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                                        System.currentTimeMillis() + ".pdf");
                                demoHomePresenter.getMedia(downloadMedia);



                            } else if (type.equals("video")) {
                                Media downloadMedia = cardList.get(position);
                                downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                                        System.currentTimeMillis() + ".mp4");
                                demoHomePresenter.getMedia(downloadMedia);


                            } else if (type.equals("image")) {
                                Media downloadMedia = cardList.get(position);
                                downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                                        System.currentTimeMillis() + ".png");
                                demoHomePresenter.getMedia(downloadMedia);

                            }

                        }
                    }

                } else {


                    //Downolad File on main Layout click
                    holder.imgViewDownload.setVisibility(View.INVISIBLE);
                    // With no record, a tap on the card behaves like the download button,
                    // including its analytics event.
                    holder.mediaDownloadProgressBar.setVisibility(View.VISIBLE);

                    //Pdf type
                    if (type.equals("pdf")) {
                        Media downloadMedia = cardList.get(position);
                        downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                                System.currentTimeMillis() + ".pdf");
                        demoHomePresenter.getMedia(downloadMedia);

                        Bundle params = new Bundle();
                        params.putString("title", downloadMedia.getTitle());
                        BleApp.mFirebaseAnalytics.logEvent("media_download", params);

                    } else if (type.equals("video")) {
                        Media downloadMedia = cardList.get(position);
                        downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                                System.currentTimeMillis() + ".mp4");
                        demoHomePresenter.getMedia(downloadMedia);

                        Bundle params = new Bundle();
                        params.putString("title", downloadMedia.getTitle());
                        BleApp.mFirebaseAnalytics.logEvent("media_download", params);


                    } else if (type.equals("image")) {
                        Media downloadMedia = cardList.get(position);
                        downloadMedia.setLocalMediaPath(context.getExternalFilesDir("") + "/" +
                                System.currentTimeMillis() + ".png");
                        demoHomePresenter.getMedia(downloadMedia);

                        Bundle params = new Bundle();
                        params.putString("title", downloadMedia.getTitle());
                        BleApp.mFirebaseAnalytics.logEvent("media_download", params);

                    }

                }
            }
        });


        //Delete file
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delete and share buttons are hidden at once. The card is only redrawn fully
                // when deleteMediaSuccesfully calls notifyDataSetChanged.
                holder.imgDelete.setVisibility(View.INVISIBLE);
                holder.imgViewShareVideo.setVisibility(View.INVISIBLE);
                // The record captured at bind time is handed to the presenter, and a success is
                // handled by deleteMediaSuccesfully.
                demoHomePresenter.deleteMedia(sMedia);

                Bundle params = new Bundle();
                params.putString("title", sMedia.getTitle());
                BleApp.mFirebaseAnalytics.logEvent("media_delete", params);

            }
        });

        //Share Media
        holder.imgViewShareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing needs a stored record. Without one, the user only gets a toast.
                if (sMedia!= null) {
                    demoHomePresenter.shareMedia(sMedia);
                    Bundle params = new Bundle();
                    params.putString("title", sMedia.getTitle());
                    BleApp.mFirebaseAnalytics.logEvent("media_share", params);
                } else {

                    Toast.makeText(context, "First download media and then share", Toast
                            .LENGTH_SHORT).show();
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then never reuses one
     * position's holder for another, so visibilities left from an earlier bind belong to the same
     * item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The DemoHomeView callbacks from here down to mediaDownloadedStatus have empty bodies. The
     * adapter reacts only to download and delete results.
     */
    @Override
    public void fetchDataSuccesfully(String status, StoreServerSataObj storeServerSataObj) {

    }

    @Override
    public void fetchDataFailed(String status) {

    }

    @Override
    public void fetchVideoDataSuccesfully(ArrayList<Media> mediaList) {

    }

    @Override
    public void fetchVideoDataFailed(String status) {

    }

    @Override
    public void refreshPlateList() {

    }

    @Override
    public void allPlatesDataDownloadCompleted(ArrayList<PlateDetail> plateDetailList) {

    }

    @Override
    public void qrScanningDeletedCompleted() {

    }

    @Override
    public void qrScanningDeletedFailed() {

    }

    @Override
    public void stopScanningProgress(int flag) {

    }

    @Override
    public void mediaDownloadedStatus(Media media) {

        // No record is written here. The rebind reads whatever record is now stored under each
        // title.
        Toast.makeText(context, media.getTitle() + " Downloaded", Toast.LENGTH_SHORT)
                .show();
        deleteFlag="false";
        notifyDataSetChanged();

    }

    @Override
    public void deleteMediaSuccesfully(Media media) {

        Toast.makeText(context, media.getTitle() + " Deleted", Toast.LENGTH_SHORT)
                .show();
        // The record is removed and then stored again under the same title with deleteFlag true.
        // The next bind then finds a flagged record rather than null, and shows the download
        // button.
        sharedM.removeSharePrefernces(media.getTitle());
        media.setDeleteFlag(true);
        sharedM.setDownloadedMedia(media.getTitle(),media);
         deleteFlag="true";
        notifyDataSetChanged();

    }

    @Override
    public void mediaDownloadFail() {

        // No item is given, so every card is bound again. A card whose spinner was showing and
        // still has no record takes the else branch, which hides the spinner and shows the
        // download button again.
        Toast.makeText(context, " Download Failed", Toast.LENGTH_SHORT)
                .show();
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    public class RecyclerViewCardViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageViewCard, imgViewDownload, imgViewShareVideo, imgDelete,imgViewPlayButton,imagePlayButton;
        public TextView txtViewVideoTxt;
        /**
         * This field is private but is still used by the enclosing adapter, because Java lets an
         * outer class reach the private members of its inner class.
         */
        private ProgressBar mediaDownloadProgressBar;

        public RecyclerViewCardViewHolder(View view) {
            super(view);

            imageViewCard = view.findViewById(R.id.imageViewCard);
            txtViewVideoTxt = view.findViewById(R.id.txtViewVideoTxt);
            imgViewDownload = view.findViewById(R.id.imgViewDownload);
            imgViewShareVideo = view.findViewById(R.id.imgViewShareVideo);
            imgDelete = view.findViewById(R.id.imgViewDelete);
            mediaDownloadProgressBar = view.findViewById(R.id.progressBar);
            imgViewPlayButton = view.findViewById(R.id.imageViewButton);
            imagePlayButton = view.findViewById(R.id.imagePlayButton);


        }

    }
}
