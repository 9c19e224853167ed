/*
 * Connects the FAQ screen to its model. It passes the screen into the model's fetch as the
 * Activity context and relays the model's success or failure callbacks to the view unchanged.
 */
package zenbeno.in.letoilcontrol.ui.faq;

import android.app.Activity;

import zenbeno.in.letoilcontrol.model.FAQ;

import java.util.ArrayList;

public class FAQPresenter implements FAQModelInterface {
    private final FAQView faqView;
    private final Activity faqViewActivityContext;
    FAQModel faqModel;
    public FAQPresenter(FAQView faqView) {
        this.faqView = faqView;
        // The cast requires the view to be an Activity; any other implementation throws
        // ClassCastException here.
        faqViewActivityContext = (Activity) faqView;
        faqModel = new FAQModel(this);
    }

    public void fetchFaqData() {
        faqModel.fetchFaqData(faqViewActivityContext);
    }

    public void removeListener() {
        faqModel.removeListener();
    }

    @Override
    public void fetchFaqDataSuccesfully(ArrayList<FAQ> questionData) {
        faqView.fetchFaqSuccesfully(questionData);
    }

    @Override
    public void fetchFaqDataFailed(String message) {
        faqView.failed(message);
    }
}
