/*
 * Supplies a three-page pager, inflating a different layout for pages 0, 1 and 2 and adding it to
 * the container itself. The inflated view is also the page's key object, which isViewFromObject
 * compares by identity.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.letoile.myletoile.R;

public class LaunchingAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Holds the most recently inflated page, and each instantiateItem call overwrites it.
     */
    ViewGroup layout;

    public LaunchingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (position) {
            case 0:
                // Inflated with attachToRoot false, so the view is added to the container only
                // once, below the switch.
                layout = (ViewGroup) inflater.inflate(R.layout.layout_personalized_switch, container, false);
                break;
            case 1:
                layout = (ViewGroup) inflater.inflate(R.layout.layout_designer_wall, container, false);
                break;
            case 2:
                layout = (ViewGroup) inflater.inflate(R.layout.layout_color_match, container, false);
                break;
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
