/*
 * Operations a demo home screen exposes so it can refresh plate lists and show server data, media
 * downloads and QR access removal.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import zenbeno.in.letoilcontrol.model.Media;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import java.util.ArrayList;

public interface DemoHomeView {

    void refreshPlateList();

    void stopScanningProgress(int plateCount);

    /**
     * Receives the full list of plates once every plate's data has been downloaded.
     */
    void allPlatesDataDownloadCompleted(ArrayList<PlateDetail> allPlateListDownloaded);

    void fetchDataSuccesfully(String plateId, StoreServerSataObj serverData);

    void fetchDataFailed(String message);

    void fetchVideoDataSuccesfully(ArrayList<Media> media);

    void fetchVideoDataFailed(String message);

    void deleteMediaSuccesfully(Media media);

    void mediaDownloadFail();

    void mediaDownloadedStatus(Media media);

    /**
     * Takes no plate id, unlike the model-side callback of the same name.
     */
    void  qrScanningDeletedCompleted();

    void  qrScanningDeletedFailed();
}
