/*
 * Reads the "faq" node of the Firebase Realtime Database ordered by key, turns each child into an
 * FAQ from its "q" and "a" values, and hands the whole list to the interface given at
 * construction. Database errors are passed on as the error's message. fetchFaqData must run before
 * removeListener, because it sets both the query and the listener that removeListener uses.
 */
package zenbeno.in.letoilcontrol.ui.faq;

import android.app.Activity;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.FAQ;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class FAQModel {
    private final FAQModelInterface faqModelInterface;
    private SharedPreferencesManager sharM;
    private Query dataQuery;
    private ValueEventListener faqListener;


    public FAQModel(FAQModelInterface faqModelInterface) {
        this.faqModelInterface = faqModelInterface;
    }

    public void fetchFaqData(Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("faq");
        // keepSynced keeps a local copy of this node current, so later loads can be served from
        // that copy.
        mDatabase.keepSynced(true);
        dataQuery = mDatabase.orderByKey();
        // This listener stays registered and fires on the first load and again on every later
        // change, until removeListener runs.
        faqListener = dataQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list is built on every callback, so each delivery holds the complete
                // current set of children in key order, and an empty node yields an empty list.
                ArrayList<FAQ> questionData = new ArrayList<>();
                for (DataSnapshot snapshotData : dataSnapshot.getChildren()) {
                    FAQ faq = new FAQ();
                    // Each child needs both a "q" and an "a" value, since toString is called
                    // directly on what getValue returns.
                    faq.setQ(snapshotData.child("q").getValue().toString());
                    faq.setA(snapshotData.child("a").getValue().toString());
                    questionData.add(faq);
                }
                faqModelInterface.fetchFaqDataSuccesfully(questionData);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                faqModelInterface.fetchFaqDataFailed(databaseError.getMessage());
            }
        });
    }

    public void removeListener() {
        dataQuery.removeEventListener(faqListener);
    }
}
