/*
 * The single callback the model uses to report that the activation write was issued.
 */
package zenbeno.in.letoilcontrol.ui.feedback;

public interface ClientFeedbackModelInterface {
    void setActivationStatusSuccessfully();
}
