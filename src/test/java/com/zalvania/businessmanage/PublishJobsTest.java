package com.zalvania.businessmanage;

import static com.zalvania.businessmanage.DemandJobsTest.demandTab;
import static com.zalvania.businessmanage.DemandJobsTest.fragment;
import static com.zalvania.businessmanage.DemandJobsTest.opened;
import static com.zalvania.businessmanage.DemandJobsTest.popup;
import static com.zalvania.businessmanage.DemandJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Home.Bean.HomeVideoBean;
import com.zalvania.businessmanage.Home.HomeCityFragment;
import com.zalvania.businessmanage.Mine.MineFragment;
import com.zalvania.businessmanage.Mine.VideoActivity;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import com.zalvania.businessmanage.Publish.PublishDemandActivity;
import com.zalvania.businessmanage.Publish.PublishOpusActivity;
import com.zalvania.businessmanage.Publish.PublishServiceActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: publishing a work, a service and a demand from the bottom 发布 tab, and where they show afterwards. */
public class PublishJobsTest extends AppTestCase {
    /** A 1x1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Opens the 发布 popup of MainActivity and taps one of its cells. */
    static void tapPublishCell(MainActivity main, int cell) {
        main.findViewById(R.id.layout_tab_publish).performClick();
        popup().findViewById(cell).performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T publishScreen(MainActivity main, int cell, Class<T> screen) {
        tapPublishCell(main, cell);
        return (T) Robolectric.buildActivity(screen, opened(main, screen)).setup().get();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks a small file the test writes through the screen's picker; waits until it is uploaded. */
    static void pickFile(Activity a) throws IOException {
        a.findViewById(R.id.layout_choose).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(Base64.decode(PNG, Base64.DEFAULT)); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitFor(() -> text(a.findViewById(android.R.id.content), R.id.tv_file).startsWith("http://"));
    }

    static void confirm(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.layout_confirm).performClick();
        waitForToast("发布成功");
        assertTrue(a.isFinishing());
    }

    /** Taps the first cover of a Mine grid and returns the item VideoActivity is opened at. */
    @SuppressWarnings("unchecked")
    static HomeVideoBean firstOfGrid(MainActivity main, RecyclerView grid) {
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.iv_cover).performClick();
        Intent video = opened(main, VideoActivity.class);
        return ((List<HomeVideoBean>) video.getSerializableExtra("list")).get(video.getIntExtra("position", -1));
    }

    /** Waits for Picasso's picture; the clock moves on, as Picasso hands its results over in timed batches. */
    static void waitForPicture(ImageView image) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        });
    }

    @Test
    public void publishTabClosesOrOpensLoginWhenLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapPublishCell(main, R.id.iv_close);
        PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(closed.isShowing());
        tapPublishCell(main, R.id.layout_cell_2);
        opened(main, LoginActivity.class);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void publishedWorkServiceAndDemandShowInMineTheFeedAndTheDemandList() throws IOException {
        loginAs(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PublishOpusActivity work = publishScreen(main, R.id.layout_cell_0, PublishOpusActivity.class);
        type(work, R.id.et_content, "新茶园航拍");
        type(work, R.id.et_address, "杭州市西湖区梅家坞");
        pickFile(work);
        confirm(work);

        PublishServiceActivity service = publishScreen(main, R.id.layout_cell_1, PublishServiceActivity.class);
        type(service, R.id.et_name, "茶园导览");
        type(service, R.id.et_content, "两小时茶园讲解");
        type(service, R.id.et_price, "50");
        type(service, R.id.et_address, "杭州市西湖区梅家坞");
        pickFile(service);
        confirm(service);

        PublishDemandActivity demand = publishScreen(main, R.id.layout_cell_2, PublishDemandActivity.class);
        type(demand, R.id.et_title, "求购茶苗");
        type(demand, R.id.et_content, "龙井43号，一百株");
        type(demand, R.id.et_address, "杭州市滨江区");
        pickFile(demand);
        confirm(demand);

        View first = row(demandTab(main).findViewById(R.id.list_view), 1);
        assertEquals("求购茶苗", text(first, R.id.tv_title));
        waitForPicture(first.findViewById(R.id.iv_pic));
        first.performClick();
        DemandDetailsActivity details = Robolectric.buildActivity(DemandDetailsActivity.class,
                opened(main, DemandDetailsActivity.class)).setup().get();
        waitForPicture(details.findViewById(R.id.iv_pic));

        main.findViewById(R.id.layout_tab_mine).performClick();
        View mine = fragment(main, MineFragment.class).getView();
        waitForText(mine, R.id.tv_category_2, "3");
        assertEquals("2", text(mine, R.id.tv_category_0));
        assertEquals("3", text(mine, R.id.tv_category_1));
        ViewGroup pages = mine.findViewById(R.id.view_pager);
        assertEquals("新茶园航拍", firstOfGrid(main, (RecyclerView) pages.getChildAt(0)).content);
        assertEquals("茶园导览", firstOfGrid(main, (RecyclerView) pages.getChildAt(1)).goodsName);
        assertEquals("求购茶苗", text(row((ListView) pages.getChildAt(2), 0), R.id.tv_title));

        MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) after.findViewById(R.id.tab_category)).getTabAt(1).select();
        RecyclerView city = fragment(after, HomeCityFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> city.getAdapter().getItemCount() == 6);
        city.scrollToPosition(5);
        waitFor(() -> city.findViewHolderForAdapterPosition(5) != null);
        View item = city.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("两小时茶园讲解", text(item, R.id.tv_title));
        assertEquals(View.VISIBLE, item.findViewById(R.id.layout_mall).getVisibility());
    }

    static void refused(Activity a, String toast) {
        ShadowToast.reset();
        a.findViewById(R.id.layout_confirm).performClick();
        waitForToast(toast);
        assertFalse(a.isFinishing());
    }

    @Test
    public void publishRefusesEmptyFieldsWithAToast() throws IOException {
        loginAs(1);
        PublishServiceActivity s = Robolectric.buildActivity(PublishServiceActivity.class).setup().get();
        refused(s, "名称不能为空");
        type(s, R.id.et_name, "茶园导览");
        refused(s, "内容不能为空");
        type(s, R.id.et_content, "两小时茶园讲解");
        refused(s, "价格不能为空");
        type(s, R.id.et_price, "0");
        refused(s, "地址不能为空");
        type(s, R.id.et_address, "杭州市");
        refused(s, "请选择视频");
        pickFile(s);
        refused(s, "请填写服务名称和价格"); // the backend's answer to a zero price

        PublishDemandActivity d = Robolectric.buildActivity(PublishDemandActivity.class).setup().get();
        refused(d, "标题不能为空");
        type(d, R.id.et_title, "求购茶苗");
        type(d, R.id.et_content, "一百株");
        type(d, R.id.et_address, "杭州市");
        refused(d, "请选择图片");
    }
}
