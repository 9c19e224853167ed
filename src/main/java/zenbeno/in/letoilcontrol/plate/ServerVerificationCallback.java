/*
 * Reports a plate check: true on an update reply, false on timeout or cancellation.
 */
package zenbeno.in.letoilcontrol.plate;

public interface ServerVerificationCallback {
    void serverVerificationResponse(String PlateId, boolean isHavingServer);
}
