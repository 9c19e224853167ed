/*
 * Pages through the intro with one button whose label and action depend on the current page.
 * LaunchingAdapter supplies both the pages and their count. Every last-page check uses count minus
 * 1. A page change listener updates the label after each page is selected, whether by swiping or
 * by the button. The click handler advances to the next page, or leaves for the home screen.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.adapters.LaunchingAdapter;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import in.letoile.myletoile.R;

/**
 * Intro pages shown to a user who is not logged in. The button moves to the next page, and on the
 * last page it opens the home screen.
 */
public class LaunchingActivity extends BaseActivity {

    private ViewPager viewPagerLaunching;
    private Button buttonNext;
    private LaunchingAdapter launchingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launching);
        init();
        setListener();
    }

    private void init() {
        viewPagerLaunching = findViewById(R.id.viewPagerLaunching);
        buttonNext = findViewById(R.id.buttonNext);
        launchingAdapter = new LaunchingAdapter(this);
        // LaunchingAdapter never removes a released page, so all pages are kept alive.
        viewPagerLaunching.setOffscreenPageLimit(launchingAdapter.getCount() - 1);
        viewPagerLaunching.setAdapter(launchingAdapter);
    }

    private void setListener() {
        viewPagerLaunching.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last index is count minus 1. With 3 pages, only index 2 shows the start
                // label. Before the first page change, the button keeps the text from the layout.
                if (position == launchingAdapter.getCount() - 1) {
                    buttonNext.setText(R.string.launching_start);
                } else {
                    buttonNext.setText(R.string.launching_next);
                }
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPagerLaunching.getCurrentItem();
                // With 3 pages, a click on pages 0 and 1 moves one page on; a click on page 2
                // opens DemoHomeActivity.
                if (position < launchingAdapter.getCount() - 1) {
                    viewPagerLaunching.setCurrentItem(position + 1);
                } else {
                    Intent intent = new Intent(LaunchingActivity.this, DemoHomeActivity.class);
                    startActivity(intent);
                    // finish takes the intro off the back stack, so Back from the home screen does
                    // not return here.
                    finish();
                }
            }
        });
    }
}
