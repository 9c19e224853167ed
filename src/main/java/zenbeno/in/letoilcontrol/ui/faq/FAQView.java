/*
 * Methods the FAQ screen implements to receive the loaded list or an error message.
 */
package zenbeno.in.letoilcontrol.ui.faq;

import zenbeno.in.letoilcontrol.model.FAQ;

import java.util.ArrayList;

public interface FAQView {
    void fetchFaqSuccesfully(ArrayList<FAQ> questionData);

    void failed(String message);
}
