/*
 * Declares one callback through which a caller learns that data has finished loading.
 */
package zenbeno.in.letoilcontrol.adapters;

public interface DataInterface {
    void dataLoadedSuccesfully();
}
