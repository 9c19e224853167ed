/*
 * Callbacks that DemoHomeModel uses to hand back download, Firebase and server results. Every
 * asynchronous outcome the model reports arrives through one of these methods.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import zenbeno.in.letoilcontrol.model.Media;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import java.util.ArrayList;

public interface DemoHomeModelInterface {

    /**
     * Called after success and after failure alike.
     */
    void plateImageDownloaded(PlateDetail plate);

    void mediaSuccess(Media media);

    void mediaFailed();

    void getPlateDetailSuccess(Plate plate, String plateId);

    void fetchIdsSuccessfully(ArrayList<String> plates);

    void fetchIdsFailed(String failureMessage);

    void plateActivationStatus(boolean active, String plateId);

    /**
     * serverData is null when offline, when the server node is missing, or when its timestamp is
     * not positive.
     */
    void fetchDataSuccessfully(String plateId, StoreServerSataObj serverData);

    void fetchDataFailed(String failureMessage);

    void qrScanningDeletedCompleted(String plateId);

    void qrScanningDeletedFailed();
}
