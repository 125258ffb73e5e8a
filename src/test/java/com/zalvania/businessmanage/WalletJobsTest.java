package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvania.businessmanage.Mine.MallActivity;
import com.zalvania.businessmanage.Mine.MyOrderActivity;
import com.zalvania.businessmanage.Mine.MyVipActivity;
import com.zalvania.businessmanage.Mine.MyWalletActivity;
import com.zalvania.businessmanage.Mine.WalletRechargeActivity;
import com.zalvania.businessmanage.Mine.WalletWithdrawActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 6: wallet, VIP and mall, reached from Mine, against the backend stand-in. */
public class WalletJobsTest extends AppTestCase {

    @Test
    public void walletFromMineShowsBalancesAndRecords() {
        loginAs(1);
        MainActivity main = mine();
        main.findViewById(R.id.iv_top_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_cell_0).performClick();
        View wallet = Robolectric.buildActivity(MyWalletActivity.class, nextStarted(main)).setup().get().findViewById(android.R.id.content);
        waitForText(wallet, R.id.tv_profit, "¥500.0");
        assertEquals("¥1280.0", text(wallet, R.id.tv_total));
        assertEquals("¥60.0", text(wallet, R.id.tv_wait));
        ListView records = wallet.findViewById(R.id.list_view);
        waitFor(() -> records.getChildCount() == 2);
        assertEquals("提现", text(records.getChildAt(0), R.id.tv_info));
        assertEquals("-780.0", text(records.getChildAt(0), R.id.tv_num));
        assertEquals("+1280.0", text(records.getChildAt(1), R.id.tv_num));
    }

    @Test
    public void withdrawLowersTheBalanceAndASumOverItIsRefused() {
        loginAs(2);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.layout_withdraw).performClick();
        WalletWithdrawActivity withdraw = Robolectric.buildActivity(WalletWithdrawActivity.class, nextStarted(wallet)).setup().get();
        EditText money = withdraw.findViewById(R.id.et_money);
        withdraw.findViewById(R.id.layout_confirm).performClick();
        waitForToast("金额不能为空");
        money.setText("100");
        withdraw.findViewById(R.id.layout_confirm).performClick();
        waitForToast("余额不足");
        assertFalse(withdraw.isFinishing());
        money.setText("80.5");
        withdraw.findViewById(R.id.layout_confirm).performClick();
        waitForToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());

        View again = Robolectric.buildActivity(MyWalletActivity.class).setup().get().findViewById(android.R.id.content);
        waitForText(again, R.id.tv_profit, "¥8.0");
        ListView records = again.findViewById(R.id.list_view);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 3 && records.getChildCount() > 0);
        assertEquals("-80.5", text(records.getChildAt(0), R.id.tv_num));
    }

    @Test
    public void rechargeEndsInPaymentFailedWithTheUnpaidStandIn() {
        loginAs(2);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.layout_recharge).performClick();
        WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class, nextStarted(wallet)).setup().get();
        ((EditText) recharge.findViewById(R.id.et_money)).setText("50");
        recharge.findViewById(R.id.layout_confirm).performClick();
        waitForToast("支付失败");
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void vipFromMineShowsTheStateAndAnUnpaidPlanLeavesIt() {
        loginAs(1);
        MainActivity main = mine();
        main.findViewById(R.id.layout_my_vip).performClick();
        MyVipActivity vip = Robolectric.buildActivity(MyVipActivity.class, nextStarted(main)).setup().get();
        View screen = vip.findViewById(android.R.id.content);
        String ends = "当前会员到期时间为：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Instant.now().toEpochMilli() + 200 * 86400000L));
        waitForText(screen, R.id.tv_hint, ends);
        screen.findViewById(R.id.layout_type_2).performClick();
        screen.findViewById(R.id.layout_buy).performClick();
        waitForToast("支付失败");
        View again = Robolectric.buildActivity(MyVipActivity.class).setup().get().findViewById(android.R.id.content);
        waitForText(again, R.id.tv_hint, ends);
    }

    @Test
    public void vipOfANonMemberInvitesToJoin() {
        loginAs(2);
        View screen = Robolectric.buildActivity(MyVipActivity.class).setup().get().findViewById(android.R.id.content);
        waitForText(screen, R.id.tv_hint, "开启会员解锁更多权限");
    }

    @Test
    public void mallFromMineOpensAndAllOrdersOpensMyOrders() {
        loginAs(2);
        MainActivity main = mine();
        main.findViewById(R.id.layout_mall).performClick();
        MallActivity mall = Robolectric.buildActivity(MallActivity.class, nextStarted(main)).setup().get();
        RecyclerView sections = mall.findViewById(R.id.recyclerView);
        waitFor(() -> sections.getChildCount() == 1);
        sections.getChildAt(0).findViewById(R.id.layout_order_all).performClick();
        Intent orders = nextStarted(mall);
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
    }

    private static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
