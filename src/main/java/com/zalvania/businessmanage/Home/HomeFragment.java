/*
 * Hosts three tabs (recommend, same city, follow) in a ViewPager linked to a TabLayout. The
 * adapter creates each page fragment on first request and caches it in a field, so showVideo and
 * stopVideo can reach the page on screen. When homeShow is true, onResume and onPause set isShow
 * on that page and call its changeVideo, so only the current page starts or releases video. The
 * offscreen limit keeps all three pages alive across tab switches.
 */
package com.zalvania.businessmanage.Home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private View view;
    private TabLayout  tab_category;
    private ViewPager home_view_pager;
    private List<String> categoryList ;
    private HomePagerAdapter homeAdapter;
    private HomeRecommendFragment homeRecommendFragment;
    private HomeCityFragment homeCityFragment;
    private HomeFollowFragment homeFollowFragment;

    /**
     * Gates the lifecycle-driven play and stop: when false, onResume and onPause leave the pages
     * untouched.
     */
    public boolean homeShow = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();

        setUpDatas();

        return view;
    }

    private void initViews() {
        categoryList = new ArrayList<>();
        // Order must match getItem: index 0 is recommend, 1 is same city and 2 is follow; the list
        // size also sets the page count.
        categoryList.add("推荐");
        categoryList.add("同城");
        categoryList.add("关注");

        tab_category = view.findViewById(R.id.tab_category);
        home_view_pager = view.findViewById(R.id.home_view_pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("i", "首页----onResume");
        if (homeShow){
            Log.i("i", "首页----onResume--homeShow");
            showVideo();
        }
    }

    public void showVideo(){
        // Returns early when called before onCreateView has found the pager.
        if (home_view_pager == null){
            return;
        }
        Log.i("i", "showVideo-----"+String.valueOf(home_view_pager.getCurrentItem()));
        // Page 0 goes to recommend, page 1 to same city and any other index to follow. A page not
        // yet created by the adapter is still null and is skipped.
        if (home_view_pager.getCurrentItem() == 0){
            if (homeRecommendFragment != null){
                homeRecommendFragment.isShow = true;
                homeRecommendFragment.changeVideo();
            }
        }else if (home_view_pager.getCurrentItem() == 1){
            if (homeCityFragment != null){
                homeCityFragment.isShow = true;
                homeCityFragment.changeVideo();
            }
        }else {
            if (homeFollowFragment != null){
                homeFollowFragment.isShow = true;
                homeFollowFragment.changeVideo();
            }
        }
    }

    public void stopVideo(){
        if (home_view_pager == null){
            return;
        }
        Log.i("i", "stopVideo-----"+String.valueOf(home_view_pager.getCurrentItem()));
        // Mirrors showVideo with isShow false, so the current page's changeVideo takes its release
        // branch.
        if (home_view_pager.getCurrentItem() == 0){
            if (homeRecommendFragment != null){
                homeRecommendFragment.isShow = false;
                homeRecommendFragment.changeVideo();
            }
        }else if (home_view_pager.getCurrentItem() == 1){
            if (homeCityFragment != null){
                homeCityFragment.isShow = false;
                homeCityFragment.changeVideo();
            }
        }else {
            if (homeFollowFragment != null){
                homeFollowFragment.isShow = false;
                homeFollowFragment.changeVideo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("i", "首页----onPause");
        if (homeShow){
            stopVideo();
        }
    }

    private void setUpDatas() {
        homeAdapter = new HomePagerAdapter(getChildFragmentManager());
        // Keeps the tab indicator in step with swipes, while setupWithViewPager below builds the
        // tabs from getPageTitle.
        home_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_category));
        home_view_pager.setAdapter(homeAdapter);
        // With three pages and a limit of 3, every page stays created, so the cached fragments and
        // their lists survive tab switches.
        home_view_pager.setOffscreenPageLimit(3);
        tab_category.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab_category.setupWithViewPager(home_view_pager);
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            if (position == 0) {
                // Caching the instance in a field is what lets showVideo and stopVideo address
                // this page later.
                if (homeRecommendFragment == null) {
                    homeRecommendFragment = new HomeRecommendFragment();
                }
                fragment = homeRecommendFragment;
            } else if (position == 1) {
                if (homeCityFragment == null) {
                    homeCityFragment = new HomeCityFragment();
                }
                fragment = homeCityFragment;
            }else {
                if (homeFollowFragment == null) {
                    homeFollowFragment = new HomeFollowFragment();
                }
                fragment = homeFollowFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }
    }

}
