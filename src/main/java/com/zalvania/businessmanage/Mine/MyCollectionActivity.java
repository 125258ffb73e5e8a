/*
 * Shows the user's collections as three swipeable tabs, each backed by its own fragment. onCreate
 * sets the layout, makes the status bar white with dark icons, wires the back button and then
 * builds the tab titles and pager adapter. That order matters because initViews must find the
 * pager and tabs before setUpDatas attaches the adapter. The adapter reads categoryList for both
 * its page count and its tab titles, while getItem picks a fragment class by position, so the
 * titles list and the getItem branches must stay in the same order.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvania.businessmanage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class MyCollectionActivity extends FragmentActivity implements View.OnClickListener {
    
    private TabLayout tab_category;
    private ViewPager view_pager;

    private CollectionPagerAdapter adapter;
    /**
     * Filled in setUpDatas and must be non-null before the adapter is attached, since getCount and
     * getPageTitle read it.
     */
    private List<String> categoryList;//tab标签列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        clickWhiteColor();
        initViews();
        setUpDatas();
    }
    /**
     * 初始化
     */
    private void initViews() {
        // 返回键
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tab_category = (TabLayout) findViewById(R.id.tab_category);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }
    /**
     * 准备数据，并与视图绑定显示
     */
    private void setUpDatas(){
        categoryList = new ArrayList<>();
        categoryList.add("作品");
        categoryList.add("服务");
        categoryList.add("需求");

        adapter = new CollectionPagerAdapter(getSupportFragmentManager());
        // Keeps the tab indicator in step with pager swipes.
        view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_category));
        view_pager.setAdapter(adapter);
        // With three pages, a limit of two keeps every page alive from any position (from page 0,
        // pages 1 and 2 stay). Swiping between tabs therefore never detaches a page and reruns its
        // onCreateView and network load.
        view_pager.setOffscreenPageLimit(2);
        // Builds the tabs from the adapter, taking each label from getPageTitle.
        tab_category.setupWithViewPager(view_pager);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // 返回键
                finish();
                break;
        }
    }

    /**
     * 设置状态栏白色，文字深色
     */
    public void clickWhiteColor() {
        setStatusBarColor(getWindow(), getResources().getColor(R.color.whiteColor), true);
        // Replaces the whole visibility mask with only the light-status-bar flag, so any other
        // flag bits are cleared. It runs regardless of API level.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }
    /**
     * Static helper that sets the color from API 21 and, from API 23, toggles only the
     * light-status-bar bit. Example: flags 0 with isLight true become just that bit; with isLight
     * false, other set bits survive and only that one is cleared.
     */
    public static void setStatusBarColor(Window window, int statusBarColor, boolean isLight) {
        // 5.0以上可以使用状态栏方法
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusBarColor);
        }
        // 6.0以上根据 isLight 切换状态栏文字深浅色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int vis = window.getDecorView().getSystemUiVisibility();
            if (isLight) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(vis);
            } else {
                vis &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.getDecorView().setSystemUiVisibility(vis);
            }
        }
    }
    /**
     * 标签切换 adapter
     */
    private class CollectionPagerAdapter extends FragmentPagerAdapter {
        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * FragmentPagerAdapter calls getItem only when the manager holds no fragment for a
         * position, so each fragment below is created once per position rather than on every
         * swipe.
         */
        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to the work and service pages; any other position, here only
            // 2, falls to the demand page.
            if(position == 0){//作品
                Fragment fragment = new MyCollectionWorkFragment();
                return fragment;
            }else if(position == 1){//服务
                Fragment fragment = new MyCollectionServiceFragment();
                return fragment;
            }else{//需求
                Fragment fragment = new MyCollectionDemandFragment();
                return fragment;
            }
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
