/*
 * Publishes a work, a service and a demand through the main screen's 发布 popup as user 1, then
 * checks where each shows up: the demand in the demand tab and its detail page, all three in the
 * Mine counts and pages, and the service in the 同城 feed. Each publish takes the same steps. It
 * fills the text fields, picks a file through a faked content picker whose upload must return an
 * http URL, then submits and waits for the success toast. The refusal test walks the fields in the
 * order the screens check them.
 */
package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Demand.DemandDetailsActivity;
import com.zalvania.businessmanage.Home.Bean.HomeVideoBean;
import com.zalvania.businessmanage.Mine.VideoActivity;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import com.zalvania.businessmanage.Publish.PublishDemandActivity;
import com.zalvania.businessmanage.Publish.PublishOpusActivity;
import com.zalvania.businessmanage.Publish.PublishServiceActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing a work, a service and a demand from the bottom 发布 tab, and where they show afterwards. */
public class PublishJobsTest extends AppTestCase {
    /** Opens the 发布 popup of MainActivity and taps one of its cells. */
    private static void tapPublishCell(MainActivity main, int cell) {
        click(root(main), R.id.layout_tab_publish);
        click(popup(), cell);
    }

    private static <T extends Activity> T publishScreen(MainActivity main, int cell, Class<T> screen) {
        tapPublishCell(main, cell);
        return openStarted(main, screen);
    }

    /** Picks a small file the test writes through the screen's picker; waits until it is uploaded. */
    private static void pickFile(Activity a) throws IOException {
        click(root(a), R.id.layout_choose);
        // The picker is a plain GET_CONTENT intent. The file is written to the app's cache and
        // returned as a file Uri, the way a picker app would return a chosen item.
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(Base64.getDecoder().decode(PNG)); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The file field holds the upload's URL once the upload answers, so the submit cannot go
        // out before it.
        waitFor(() -> text(root(a), R.id.tv_file).startsWith("http://"));
    }

    private static void confirm(Activity a) {
        // Clearing toasts first keeps an earlier 发布成功 from satisfying the wait.
        ShadowToast.reset();
        click(root(a), R.id.layout_confirm);
        waitForToast("发布成功");
        assertTrue(a.isFinishing());
    }

    /** Taps the first cover of a Mine grid and returns the item VideoActivity is opened at. */
    @SuppressWarnings("unchecked")
    private static HomeVideoBean firstOfGrid(MainActivity main, RecyclerView grid) {
        waitFor(() -> grid.getChildCount() > 0);
        click(grid.getChildAt(0), R.id.iv_cover);
        Intent video = started(main, VideoActivity.class);
        // VideoActivity receives the whole grid as a list plus the tapped position. A missing
        // position would read as -1 and make get throw.
        return ((List<HomeVideoBean>) video.getSerializableExtra("list")).get(video.getIntExtra("position", -1));
    }

    @Test
    public void publishTabClosesOrOpensLoginWhenLoggedOut() {
        MainActivity main = open(MainActivity.class, null);
        tapPublishCell(main, R.id.iv_close);
        // Logged out, both closing the popup and choosing a cell dismiss it, and the cell opens
        // login instead of the publish screen.
        assertFalse(popupWindow().isShowing());
        tapPublishCell(main, R.id.layout_cell_2);
        started(main, LoginActivity.class);
        assertFalse(popupWindow().isShowing());
    }

    @Test
    public void publishedWorkServiceAndDemandShowInMineTheFeedAndTheDemandList() throws IOException {
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        PublishOpusActivity work = publishScreen(main, R.id.layout_cell_0, PublishOpusActivity.class);
        type(root(work), R.id.et_content, "新茶园航拍");
        type(root(work), R.id.et_address, "杭州市西湖区梅家坞");
        pickFile(work);
        confirm(work);

        PublishServiceActivity service = publishScreen(main, R.id.layout_cell_1, PublishServiceActivity.class);
        type(root(service), R.id.et_name, "茶园导览");
        type(root(service), R.id.et_content, "两小时茶园讲解");
        type(root(service), R.id.et_price, "50");
        type(root(service), R.id.et_address, "杭州市西湖区梅家坞");
        pickFile(service);
        confirm(service);

        PublishDemandActivity demand = publishScreen(main, R.id.layout_cell_2, PublishDemandActivity.class);
        type(root(demand), R.id.et_title, "求购茶苗");
        type(root(demand), R.id.et_content, "龙井43号，一百株");
        type(root(demand), R.id.et_address, "杭州市滨江区");
        pickFile(demand);
        confirm(demand);

        View first = row(demandTab(main).findViewById(R.id.list_view), 1);
        assertEquals("求购茶苗", text(first, R.id.tv_title));
        waitForPicture(first.findViewById(R.id.iv_pic));
        first.performClick();
        waitForPicture(openStarted(main, DemandDetailsActivity.class).findViewById(R.id.iv_pic));

        click(root(main), R.id.layout_tab_mine);
        View mine = mineView(main);
        // Waiting for the third count to read 3 means the Mine counts have loaded before the other
        // two are read.
        waitForText(mine, R.id.tv_category_2, "3");
        assertEquals("2", text(mine, R.id.tv_category_0));
        assertEquals("3", text(mine, R.id.tv_category_1));
        ViewGroup pages = mine.findViewById(R.id.view_pager);
        // The Mine pager's pages are works, services and demands, each showing the newly published
        // item first.
        assertEquals("新茶园航拍", firstOfGrid(main, (RecyclerView) pages.getChildAt(0)).content);
        assertEquals("茶园导览", firstOfGrid(main, (RecyclerView) pages.getChildAt(1)).goodsName);
        assertEquals("求购茶苗", text(row((ListView) pages.getChildAt(2), 0), R.id.tv_title));

        // A new main screen shows the service in the 同城 feed with its buy entry visible.
        View item = cityItem(open(MainActivity.class, null), 6, 5);
        assertEquals("两小时茶园讲解", text(item, R.id.tv_title));
        assertEquals(View.VISIBLE, item.findViewById(R.id.layout_mall).getVisibility());
    }

    private static void refused(Activity a, String toast) {
        ShadowToast.reset();
        click(root(a), R.id.layout_confirm);
        waitForToast(toast);
        assertFalse(a.isFinishing());
    }

    @Test
    public void publishRefusesEmptyFieldsWithAToast() throws IOException {
        loginAs(1);
        PublishServiceActivity s = open(PublishServiceActivity.class, null);
        // The service form checks name, content, price, address and file, in that order.
        refused(s, "名称不能为空");
        type(root(s), R.id.et_name, "茶园导览");
        refused(s, "内容不能为空");
        type(root(s), R.id.et_content, "两小时茶园讲解");
        refused(s, "价格不能为空");
        // A price of 0 passes the screen's own check.
        type(root(s), R.id.et_price, "0");
        refused(s, "地址不能为空");
        type(root(s), R.id.et_address, "杭州市");
        refused(s, "请选择视频");
        pickFile(s);
        refused(s, "请填写服务名称和价格"); // the backend's answer to a zero price

        PublishDemandActivity d = open(PublishDemandActivity.class, null);
        // The demand form checks the title first and the picture last.
        refused(d, "标题不能为空");
        type(root(d), R.id.et_title, "求购茶苗");
        type(root(d), R.id.et_content, "一百株");
        type(root(d), R.id.et_address, "杭州市");
        refused(d, "请选择图片");
    }
}
