/*
 * Hosts two tabs, following and fans, over a ViewPager whose pages are MyFollowFragment and
 * MyFansFragment. onCreate sets the layout, makes the status bar white with dark icons, wires the
 * back button, then builds the tab titles and the pager adapter. categoryList supplies both the
 * page count and the tab labels, and its order must match getItem, which gives position 0 the
 * follow list and every other position the fans list.
 */
package com.zalvania.businessmanage.Mine;

import android.os.Build;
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

public class MyFriendsActivity extends FragmentActivity implements View.OnClickListener {

    private TabLayout tab_category;
    private ViewPager view_pager;

    private List<String> categoryList;
    private FriendsPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);

        // Runs before the views are set up; it only changes window decoration, not the layout.
        clickWhiteColor();

        initViews(); // 初始化控件
        setUpDatas();//设置数据
    }

    private void initViews() {
        // The back area just closes this activity, handled in onClick.
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tab_category = (TabLayout) findViewById(R.id.tab_category);
        view_pager = (ViewPager) findViewById(R.id.view_pager);

    }

    private void setUpDatas() {
        // Order matters: index 0 must be the follow tab because getItem returns MyFollowFragment
        // for position 0.
        categoryList = new ArrayList<>();
        categoryList.add("我的关注");
        categoryList.add("我的粉丝");

        adapter = new FriendsPagerAdapter(getSupportFragmentManager());
        // Moves the tab indicator when the user swipes between pages.
        view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_category)); // 监听ViewPager滑动事件
        view_pager.setAdapter(adapter);
        // With only two pages, both fragments keep their views, so swiping back does not rerun
        // onCreateView and its network load.
        view_pager.setOffscreenPageLimit(2); //设置缓存数量
        tab_category.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Builds the tabs from the adapter's getPageTitle and links tab taps to page changes.
        tab_category.setupWithViewPager(view_pager); // 设置tab和ViewPager关联
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            finish();
        }
    }

    // 将状态栏设置成白色
    public void clickWhiteColor() {
        // White status bar, with the flag set so the icons and text turn dark and stay visible on
        // it.
        setStatusBarColor(getWindow(), getResources().getColor(R.color.whiteColor), true);
        // Replaces the decor view's visibility flags with only the light-status-bar flag, clearing
        // any others set on it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  //android6.0以后可以对状态栏文字颜色和图标进行修改
    }

    /**
     * Changes the colour only from API 21 and the icon tint only from API 23, since those window
     * calls need those levels; on older devices it does nothing.
     */
    public static void setStatusBarColor(Window window, int statusColor, boolean ischangetextcolor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the current flags so only the light-status-bar bit changes and the others are
            // kept.
            int vis = window.getDecorView().getSystemUiVisibility();
            if (ischangetextcolor) {
                // true asks for dark status-bar icons.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // false clears the bit, giving light icons.
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(vis);
        }
    }

    /**
     * Supplies the two page fragments; titles and count come from categoryList.
     */
    private class FriendsPagerAdapter extends FragmentPagerAdapter {

        public FriendsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //新建一个Fragment来展示ViewPager item的内容
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the fans list; with a count of 2 that is only
            // position 1.
            if (position == 0) {
                MyFollowFragment friendListFragment = new MyFollowFragment();
                return friendListFragment;
            } else {
                MyFansFragment friendListFragment = new MyFansFragment();
                return friendListFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab label for each page, taken from the same list that sets the count.
            return categoryList.get(position);
        }

        @Override
        public int getCount() {
            // Two pages, one per entry in categoryList.
            return categoryList.size();
        }
    }
}
