package zenbeno.in.letoilcontrol.ui.set_moods;

/**
 * Implemented by the moods list adapter, which SetMoodsPresenter reports plate replies to.
 */
public interface SetMoodView {

    /**
     * status is the strip's status digit from an a2 reply; stripNumber is 1-based.
     */
    void displayPlateStatus(char status, int stripNumber);

    /**
     * The full checksum-valid a2 reply in hex, header and checksum included.
     */
    void rawResponse(String hexMessage);

    /**
     * Whether the plate acknowledged the last mood write.
     */
    void writeResponse(boolean success);
}
