/*
 * The callback the feedback screen implements to learn that the activation write was issued.
 */
package zenbeno.in.letoilcontrol.ui.feedback;

public interface ClientFeedbackView {
    void setActivationStatusSuccessfully();
}
