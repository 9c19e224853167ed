/*
 * Holds the share-access group row's title, info text, number, switch and arrow. When the
 * expandable list library expands or collapses the group, the holder hides or shows the view with
 * id view and turns the arrow by half a turn.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import in.letoile.myletoile.R;

public class ShareAccessViewHolder extends GroupViewHolder {

    public TextView listItemName;
    public TextView listItemInfo;
    public ImageView arrow;
    public Switch switchChildLock;
    public TextView textListNumber;
    private View view;

    public ShareAccessViewHolder(View itemView) {
        super(itemView);
        view = itemView.findViewById(R.id.view);
        arrow = itemView.findViewById(R.id.listItemDownArrow);
        switchChildLock = itemView.findViewById(R.id.childLockSwitch);
        listItemName = itemView.findViewById(R.id.listItemName);
        textListNumber = itemView.findViewById(R.id.textListNumber);
        listItemInfo = itemView.findViewById(R.id.listItemInfo);
    }

    @Override
    public void collapse() {
        // Collapsing shows the view again, and expanding hides it.
        view.setVisibility(View.VISIBLE);
        animateCollapse();

    }

    @Override
    public void expand() {
        view.setVisibility(View.INVISIBLE);
        animateExpand();
    }

    private void animateExpand() {
        // Turns the arrow from 360 to 180 degrees about its own centre, because both pivots are
        // 0.5 relative to self, over 300 ms. setFillAfter keeps the arrow at the end angle;
        // without it, the arrow would jump back when the animation ends.
        RotateAnimation rotate =
                new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                        .RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    private void animateCollapse() {
        // The reverse turn, from 180 to 360 degrees, leaves the arrow looking as it did at 0
        // degrees.
        RotateAnimation rotate =
                new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                        .RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }
}
