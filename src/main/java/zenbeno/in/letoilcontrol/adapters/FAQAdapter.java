/*
 * Shows a list of question-and-answer pairs, numbering each question from 1 in front of its text
 * and putting the answer in a second text view.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.model.FAQ;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FAQViewHolder> {

    private ArrayList<FAQ> faqList;

    public FAQAdapter(ArrayList<FAQ> faqList) {
        this.faqList = faqList;
    }

    @Override
    public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_faq, parent, false);
        return new FAQViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FAQViewHolder holder, int position) {

        // Java evaluates position + 1 before joining the strings. Position 0 therefore shows as
        // "1." followed by the question, and position 9 as "10.".
        holder.txtViewQuestion.setText(position + 1 + "." + faqList.get(position).getQ());
        holder.txtViewAnswer.setText(faqList.get(position).getA());
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    /**
     * Holds the question and answer views, looked up once per inflated row.
     */
    public class FAQViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewQuestion;
        public TextView txtViewAnswer;

        public FAQViewHolder(View itemView) {
            super(itemView);

            txtViewQuestion = itemView.findViewById(R.id.txtViewQuestion);
            txtViewAnswer = itemView.findViewById(R.id.txtViewAnswer);
        }
    }
}
