/*
 * Home screen with two pages, games and "me", in a ViewPager, each matched by index to a tab text.
 * Tab taps move the pager and page changes restyle the tabs, so the two stay in step whichever one
 * the user touches.
 */
package com.lannevel.box.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.ui.fragment.GameFragment;
import com.lannevel.box.ui.fragment.MeFragment;
import com.ralmevo.center.R;

/** Home: a games tab and a "me" tab in a ViewPager. */
public class HomeActivity extends AppBoxBaseActivity {
    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = findViewById(R.id.view_pager);
        tabs = new TextView[]{findViewById(R.id.tab_game), findViewById(R.id.tab_me)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment for that page does not
                // already exist.
                return position == 0 ? new GameFragment() : new MeFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local for the listener; the tab index equals the page index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected is not called for the first page, so the initial tab is styled by hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            // The tab whose index equals position gets the highlight color, and every other tab
            // gets the normal color.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.color_24AAF3 : R.color.color_tab_normal));
        }
    }

    @Override
    public String getPageName() {
        // The tabs report their own pages.
        return "";
    }
}
