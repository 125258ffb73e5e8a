package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.alipay.sdk.app.PayTask;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.zalvania.businessmanage.Home.ConfirmOrderActivity;
import com.zalvania.businessmanage.Home.HomeCityFragment;
import com.zalvania.businessmanage.Mine.AddAddressActivity;
import com.zalvania.businessmanage.Mine.MyAddressActivity;
import com.zalvania.businessmanage.Mine.MyOrderActivity;
import com.zalvania.businessmanage.Mine.ShopOrderActivity;
import com.zalvania.businessmanage.Mine.ShopOrderExpressActivity;
import com.zalvania.businessmanage.Mine.SubmitCommentActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import io.rong.imkit.conversation.RongConversationActivity;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 6: confirm an order, my orders, shop orders and addresses, against the backend stand-in. */
public class OrderJobsTest extends AppTestCase {

    @Test
    public void confirmOrderFromTheProductPopupRepricesWithTheChosenAddressAndStaysUnpaid() {
        loginAs(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_category)).getTabAt(1).select(); // 同城: goods 1, 2, 3, 6
        RecyclerView feed = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeCityFragment) feed = f.getView().findViewById(R.id.recyclerView);
        RecyclerView cityFeed = feed;
        waitFor(() -> cityFeed.getAdapter().getItemCount() == 4);
        cityFeed.scrollToPosition(1);
        waitFor(() -> cityFeed.findViewHolderForAdapterPosition(1) != null);
        cityFeed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_mall).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitForText(popup, R.id.tv_title, "现摘龙井茶");
        popup.findViewById(R.id.layout_buy).performClick();

        ActivityController<ConfirmOrderActivity> c = Robolectric.buildActivity(ConfirmOrderActivity.class, nextStarted(main)).setup();
        View confirm = c.get().findViewById(android.R.id.content);
        waitForText(confirm, R.id.tv_goods_name, "现摘龙井茶");
        assertEquals("¥128.00", text(confirm, R.id.tv_goods_price));
        assertEquals("¥128.00", text(confirm, R.id.tv_total));
        assertEquals("90%", text(confirm, R.id.tv_discount));
        assertEquals("¥115.20", text(confirm, R.id.tv_pay));
        assertEquals("浙江省杭州市西湖区龙井路1号", text(confirm, R.id.tv_address));

        confirm.findViewById(R.id.layout_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
        MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, pick.intent).setup().get();
        row(addresses, 1).findViewById(R.id.layout_item).performClick();
        assertTrue(addresses.isFinishing());
        shadowOf(c.get()).receiveResult(pick.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitForText(confirm, R.id.tv_address, "浙江省杭州市滨江区江南大道100号");
        assertEquals("阿青（公司）", text(confirm, R.id.tv_name));

        confirm.findViewById(R.id.layout_submit).performClick();
        waitForToast("支付失败");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        View newest = row(orders, 0);
        assertEquals("现摘龙井茶", text(newest, R.id.tv_goods_name));
        assertEquals("待支付", text(newest, R.id.tv_status));
        assertEquals("¥115.2", text(newest, R.id.tv_goods_price));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidOrderSaysSoAndOpensMyOrders() {
        loginAs(2);
        ConfirmOrderActivity confirm = confirmScreen("2");
        waitForText(confirm.findViewById(android.R.id.content), R.id.tv_pay, "¥115.20");
        confirm.findViewById(R.id.layout_submit).performClick();
        waitForToast("支付成功");
        assertEquals(MyOrderActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void deletingTheOnlyAddressLeavesTheOrderWithoutOneAndItIsRefused() {
        loginAs(3);
        ConfirmOrderActivity confirm = confirmScreen("2");
        View screen = confirm.findViewById(android.R.id.content);
        waitForText(screen, R.id.tv_address, "江苏省南京市玄武区中山路18号");
        screen.findViewById(R.id.layout_address).performClick();
        MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, nextStarted(confirm)).setup().get();
        View only = row(addresses, 0);
        assertEquals("王师傅", text(only, R.id.tv_name));
        only.findViewById(R.id.layout_del).performClick();
        ListView list = addresses.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 0);

        screen = confirmScreen("2").findViewById(android.R.id.content);
        waitForText(screen, R.id.tv_address, "请选择地址");
        screen.findViewById(R.id.layout_submit).performClick();
        waitForToast("请选择收货地址");
        screen.findViewById(R.id.layout_wallet).performClick();
        screen.findViewById(R.id.layout_submit).performClick();
        waitForToast("钱包余额不足");
    }

    @Test
    public void addAddressWithTheAreaPickerAndTheDefaultTick() {
        loginAs(2);
        ActivityController<MyAddressActivity> list = addressList();
        assertEquals(R.mipmap.address_choose_1, picture(row(list.get(), 0), R.id.iv_default));
        list.get().findViewById(R.id.layout_add).performClick();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, nextStarted(list.get())).setup().get();
        View form = add.findViewById(android.R.id.content);
        assertEquals("新建地址", text(form, R.id.tv_nav));
        ((EditText) form.findViewById(R.id.et_user)).setText("小周");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
        ((EditText) form.findViewById(R.id.et_address)).setText("中山北路3号");
        form.findViewById(R.id.layout_area).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pick(picker, R.id.province_list_view, "江苏省");
        pick(picker, R.id.city_list_view, "南京市");
        pick(picker, R.id.area_list_view, "鼓楼区");
        assertEquals("江苏省南京市鼓楼区", text(form, R.id.tv_choose_area));
        form.findViewById(R.id.layout_default).performClick();
        assertEquals(R.mipmap.address_choose_0, picture(form, R.id.iv_default));
        form.findViewById(R.id.layout_default).performClick();
        assertEquals(R.mipmap.address_choose_1, picture(form, R.id.iv_default));
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("添加成功");
        assertTrue(add.isFinishing());

        backTo(list);
        View added = row(list.get(), 2);
        assertEquals("江苏省南京市鼓楼区中山北路3号", text(added, R.id.tv_address));
        assertEquals("小周", text(added, R.id.tv_name));
        assertEquals(R.mipmap.address_choose_1, picture(added, R.id.iv_default));
        assertEquals(R.mipmap.address_choose_0, picture(row(list.get(), 0), R.id.iv_default));
    }

    @Test
    public void editAddressFillsTheFormFromItsDetailAndUpdates() {
        loginAs(2);
        ActivityController<MyAddressActivity> list = addressList();
        row(list.get(), 1).findViewById(R.id.layout_edit).performClick();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, nextStarted(list.get())).setup().get();
        View form = edit.findViewById(android.R.id.content);
        assertEquals("编辑地址", text(form, R.id.tv_nav));
        waitForText(form, R.id.et_user, "阿青（公司）");
        assertEquals("13800000002", text(form, R.id.et_phone));
        assertEquals("浙江省杭州市滨江区", text(form, R.id.tv_choose_area));
        assertEquals("江南大道100号", text(form, R.id.et_address));
        assertEquals(R.mipmap.address_choose_0, picture(form, R.id.iv_default));
        ((EditText) form.findViewById(R.id.et_address)).setText("江南大道200号");
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("修改成功");

        backTo(list);
        assertEquals(2, rows(list.get()));
        assertEquals("浙江省杭州市滨江区江南大道200号", text(row(list.get(), 1), R.id.tv_address));
    }

    @Test
    public void addressFormRefusesEmptyFields() {
        loginAs(2);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("addressId", "")).setup().get();
        View form = add.findViewById(android.R.id.content);
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("收货人不能为空");
        ((EditText) form.findViewById(R.id.et_user)).setText("小周");
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("联系方式不能为空");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("地区不能为空");
        form.findViewById(R.id.layout_area).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pick(picker, R.id.province_list_view, "浙江省");
        pick(picker, R.id.city_list_view, "杭州市");
        pick(picker, R.id.area_list_view, "上城区");
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("详细地址不能为空");
        assertFalse(add.isFinishing());
    }

    @Test
    public void myOrdersFromMineFilterByTab() {
        loginAs(2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, fromMineMore(R.id.layout_cell_1)).setup().get();
        assertEquals(5, rows(orders));
        tab(orders, R.id.layout_category_1, 1);
        assertEquals("待支付", text(row(orders, 0), R.id.tv_status));
        assertEquals("完成支付", text(row(orders, 0), R.id.tv_bottom));
        tab(orders, R.id.layout_category_2, 1);
        assertEquals("有机草莓礼盒", text(row(orders, 0), R.id.tv_goods_name));
        assertEquals(View.INVISIBLE, row(orders, 0).findViewById(R.id.layout_bottom_btn).getVisibility());
        tab(orders, R.id.layout_category_3, 1);
        assertEquals("老王手作 >", text(row(orders, 0), R.id.tv_ship_name));
        assertEquals("确认收货", text(row(orders, 0), R.id.tv_bottom));
        tab(orders, R.id.layout_category_4, 2);
        assertEquals("填写评论", text(row(orders, 0), R.id.tv_bottom));
        assertEquals("联系售后", text(row(orders, 1), R.id.tv_bottom));
        assertEquals("共12件", text(row(orders, 1), R.id.tv_goods_num));
    }

    @Test
    public void confirmReceiptAfterTheDialog() {
        loginAs(2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        tab(orders, R.id.layout_category_3, 1);
        row(orders, 0).findViewById(R.id.layout_bottom_btn).performClick();
        confirmDialog("确定已经收到货");
        waitFor(() -> rows(orders) == 0);
        tab(orders, R.id.layout_category_4, 3);
        assertEquals("手工木勺定制", text(row(orders, 0), R.id.tv_goods_name));
        assertEquals("已完成", text(row(orders, 0), R.id.tv_status));
    }

    @Test
    public void deleteAnOrderAfterTheDialog() {
        loginAs(2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        assertEquals("现摘龙井茶", text(row(orders, 0), R.id.tv_goods_name));
        row(orders, 0).findViewById(R.id.iv_del).performClick();
        confirmDialog("确定删除订单");
        waitFor(() -> rows(orders) == 4);
        assertEquals("有机草莓礼盒", text(row(orders, 0), R.id.tv_goods_name));
    }

    @Test
    public void reviewAnOrderThenItsAfterSalesOpensTheSellerChat() {
        loginAs(2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        tab(orders, R.id.layout_category_4, 2);
        row(orders, 0).findViewById(R.id.layout_bottom_btn).performClick();
        SubmitCommentActivity review = Robolectric.buildActivity(SubmitCommentActivity.class, nextStarted(orders)).setup().get();
        View form = review.findViewById(android.R.id.content);
        assertEquals("现摘龙井茶", text(form, R.id.tv_goods_name));
        assertEquals("共1件", text(form, R.id.tv_goods_num));
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("内容不能为空");
        form.findViewById(R.id.iv_star_1).performClick();
        assertEquals(R.mipmap.goods_comment_star_1, picture(form, R.id.iv_star_1));
        assertEquals(R.mipmap.goods_comment_star_0, picture(form, R.id.iv_star_2));
        ((EditText) form.findViewById(R.id.et_comment)).setText("茶香不错，物流慢了点");
        form.findViewById(R.id.layout_confirm).performClick();
        waitForToast("评价成功");
        assertTrue(review.isFinishing());

        orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        tab(orders, R.id.layout_category_4, 2);
        View reviewed = row(orders, 0);
        assertEquals("联系售后", text(reviewed, R.id.tv_bottom));
        reviewed.findViewById(R.id.layout_bottom_btn).performClick();
        Intent chat = nextStarted(orders);
        assertEquals(RongConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("targetId"));
        assertEquals("小林农场", chat.getStringExtra("title"));
    }

    @Test
    public void shopOrdersFromMineFilterByTab() {
        loginAs(1);
        ShopOrderActivity shop = Robolectric.buildActivity(ShopOrderActivity.class, fromMineMore(R.id.layout_cell_2)).setup().get();
        assertEquals(4, rows(shop));
        tab(shop, R.id.layout_category_2, 2);
        View paid = row(shop, 0);
        assertEquals("王师傅     13800000003", text(paid, R.id.tv_name));
        assertEquals("江苏省南京市玄武区中山路18号", text(paid, R.id.tv_address));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.layout_start).getVisibility());
        tab(shop, R.id.layout_category_4, 1);
        assertEquals(View.GONE, row(shop, 0).findViewById(R.id.layout_start).getVisibility());
    }

    @Test
    public void startServiceShipsAPaidOrderWithACourier() {
        loginAs(1);
        ShopOrderActivity shop = Robolectric.buildActivity(ShopOrderActivity.class).setup().get();
        tab(shop, R.id.layout_category_2, 2);
        row(shop, 0).findViewById(R.id.layout_start).performClick();
        ShopOrderExpressActivity express = Robolectric.buildActivity(ShopOrderExpressActivity.class, nextStarted(shop)).setup().get();
        View form = express.findViewById(android.R.id.content);
        assertEquals("现摘龙井茶", text(form, R.id.tv_goods_name));
        pickCourier(express, "中通快递");
        assertEquals("中通快递", text(form, R.id.tv_type));
        ((EditText) form.findViewById(R.id.et_no)).setText("ZT900001");
        form.findViewById(R.id.layout_start).performClick();
        waitForToast("发货成功");
        assertTrue(express.isFinishing());

        shop = Robolectric.buildActivity(ShopOrderActivity.class).setup().get();
        tab(shop, R.id.layout_category_3, 1);
        assertEquals("王师傅     13800000003", text(row(shop, 0), R.id.tv_name));
    }

    @Test
    public void shippingRefusesAMissingCourierOrNumber() {
        loginAs(1);
        ShopOrderActivity shop = Robolectric.buildActivity(ShopOrderActivity.class).setup().get();
        row(shop, 1).findViewById(R.id.layout_start).performClick();
        ShopOrderExpressActivity express = Robolectric.buildActivity(ShopOrderExpressActivity.class, nextStarted(shop)).setup().get();
        View form = express.findViewById(android.R.id.content);
        ((EditText) form.findViewById(R.id.et_no)).setText("SF1");
        form.findViewById(R.id.layout_start).performClick();
        waitForToast("物流类型不能为空");
        ((EditText) form.findViewById(R.id.et_no)).setText("");
        pickCourier(express, "顺丰速运");
        form.findViewById(R.id.layout_start).performClick();
        waitForToast("物流编号不能为空");
        assertFalse(express.isFinishing());
    }

    @Test
    public void orderScreensAskForTheGoodsPicture() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true); // a Picasso that reports each picture it could not get (seed pictures answer 404)
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication())
                .listener((picasso, uri, e) -> asked.add(uri.toString())).build());
        loginAs(2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        tab(orders, R.id.layout_category_4, 2);
        row(orders, 1);
        asked("service2.jpg", "service4.jpg");
        row(orders, 0).findViewById(R.id.layout_bottom_btn).performClick();
        Robolectric.buildActivity(SubmitCommentActivity.class, nextStarted(orders)).setup();
        asked("service2.jpg");

        loginAs(1);
        ShopOrderActivity shop = Robolectric.buildActivity(ShopOrderActivity.class).setup().get();
        tab(shop, R.id.layout_category_2, 2);
        row(shop, 1);
        asked("service2.jpg", "service6.jpg");
        row(shop, 1).findViewById(R.id.layout_start).performClick();
        Robolectric.buildActivity(ShopOrderExpressActivity.class, nextStarted(shop)).setup();
        asked("service6.jpg");
    }

    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** Waits until each seed picture has been asked for (Picasso hands failures over in batches), then forgets them. */
    private void asked(String... files) {
        for (String f : files)
            waitFor(() -> {
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
                return asked.contains("http://api.example:8285/rest/file/" + f);
            });
        asked.clear();
    }

    /** Opens Mine, its more menu, and taps the given cell: the Intent it starts. */
    private static Intent fromMineMore(int cell) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.iv_top_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(cell).performClick();
        return nextStarted(main);
    }

    private static ConfirmOrderActivity confirmScreen(String goodsId) {
        return Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent().putExtra("goodsId", goodsId)).setup().get();
    }

    private static ActivityController<MyAddressActivity> addressList() {
        ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent().putExtra("isOrder", true)).setup();
        row(c.get(), 1);
        return c;
    }

    /** Back on the address list: it reloads in onResume. */
    private static void backTo(ActivityController<MyAddressActivity> c) {
        ListView list = c.get().findViewById(R.id.list_view);
        Object shown = list.getAdapter();
        c.pause().resume();
        waitFor(() -> list.getAdapter() != shown);
    }

    /** Taps the row of the picker's list that shows name. */
    private static void pick(View picker, int listId, String name) {
        ListView list = picker.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(text(list.getChildAt(i), R.id.tv_title))) {
                list.getChildAt(i).findViewById(R.id.layout_item).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no " + name);
    }

    /** Opens the courier popup once the couriers have come (the popup shows the list as it was when opened). */
    private static void pickCourier(ShopOrderExpressActivity express, String name) {
        express.findViewById(R.id.layout_type).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = popup.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        if (list.getChildCount() == 0) {
            popup.findViewById(R.id.tv_cancle).performClick();
            express.findViewById(R.id.layout_type).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        View menu = popup;
        pick(menu, R.id.list_view, name);
        menu.findViewById(R.id.tv_confirm).performClick();
    }

    private static void tab(Activity a, int tab, int expectedRows) {
        ListView list = a.findViewById(R.id.list_view);
        Object shown = list.getAdapter();
        a.findViewById(tab).performClick();
        waitFor(() -> list.getAdapter() != shown && rows(a) == expectedRows);
    }

    private static int rows(Activity a) {
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }

    private static void confirmDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int picture(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The Alipay SDK answering paid: only for the test that follows the paid path. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            return result;
        }
    }

    /** Row i of the screen's list, once the list has that many rows. */
    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        ShadowLooper.idleMainLooper();
        waitFor(() -> list.getChildCount() > i - list.getFirstVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }
}
