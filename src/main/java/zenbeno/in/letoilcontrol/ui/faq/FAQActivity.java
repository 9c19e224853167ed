/*
 * Shows a scrolling list of questions and answers, loaded through a presenter that asks a model to
 * read a remote database. onCreate builds the views and the presenter before it asks for data, so
 * the callbacks find the list and the progress frame in place. Results come back through the
 * FAQView methods, which hide the progress frame and then either install a new adapter or show a
 * snackbar. The model's listener keeps firing on later changes, so these callbacks can run more
 * than once until onDestroy detaches it.
 */
package zenbeno.in.letoilcontrol.ui.faq;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.adapters.FAQAdapter;
import zenbeno.in.letoilcontrol.model.FAQ;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity implements FAQView {

    private Toolbar toolbar;
    private RecyclerView recyclerViewFAQ;
    private List cardList = new ArrayList();
    private FAQAdapter faqAdapter;
    public FrameLayout progressBar;

    FAQPresenter faqPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // init must run first because it creates the presenter that the next line uses.
        init();
        faqPresenter.fetchFaqData();
    }

    private void init() {
        faqPresenter = new FAQPresenter(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.FAQ));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerViewFAQ = findViewById(R.id.recyclerViewFAQ);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewFAQ.setLayoutManager(linearLayoutManager);
        progressBar = findViewById(R.id.frameProgress);
    }


    @Override
    protected void onDestroy() {
        // Stops the FAQ updates, which would otherwise keep this closed screen alive.
        faqPresenter.removeListener();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so the up arrow acts like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void fetchFaqSuccesfully(ArrayList<FAQ> faqArrayList) {
        progressBar.setVisibility(View.INVISIBLE);
        // Each delivery replaces the adapter with one built from the full new list, so a later
        // database change redraws the whole list rather than merging into it.
        faqAdapter = new FAQAdapter(faqArrayList);
        recyclerViewFAQ.setAdapter(faqAdapter);
    }

    @Override
    public void failed(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        // The snackbar is anchored to the list view, which is already laid out by the time any
        // callback can arrive.
        Snackbar.make(recyclerViewFAQ, message, Snackbar.LENGTH_LONG).show();
    }
}
