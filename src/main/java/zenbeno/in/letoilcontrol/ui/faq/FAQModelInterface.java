/*
 * Callbacks the model uses to report either the full list of FAQ entries or a database error
 * message.
 */
package zenbeno.in.letoilcontrol.ui.faq;

import zenbeno.in.letoilcontrol.model.FAQ;

import java.util.ArrayList;

public interface FAQModelInterface {
    void fetchFaqDataSuccesfully(ArrayList<FAQ> questionData);
    void fetchFaqDataFailed(String message);
}
