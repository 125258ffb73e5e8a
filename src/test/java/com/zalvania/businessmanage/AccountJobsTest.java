/*
 * Robolectric tests that drive the account screens through their views while BackendServer answers
 * requests. They check toasts, started intents, shown text and the stored preferences. Coverage
 * includes code and password login, registration, password reset, the agreement pages, logout and
 * stale sessions, location setup, the Mine tab and its settings, points, renaming and the message
 * tab. Helpers inherited from AppTestCase open activities, type and click by view id, and wait for
 * later results. Login state is read back through prefs() under the keys isLogin, token and
 * im_token.
 */
package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.BackendServer;
import com.zalvania.businessmanage.Mine.ChangeNameActivity;
import com.zalvania.businessmanage.Mine.PointActivity;
import com.zalvania.businessmanage.Mine.SettingActivity;
import com.zalvania.businessmanage.Mine.UserAccountActivity;
import com.zalvania.businessmanage.Mine.UserInfoActivity;
import com.zalvania.businessmanage.Public.ForgetActivity;
import com.zalvania.businessmanage.Public.LoginActivity;
import com.zalvania.businessmanage.Public.MainActivity;
import com.zalvania.businessmanage.Public.RegisterActivity;
import com.zalvania.businessmanage.Public.WebActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (login, register, password, session, location, Mine, profile, settings, points, chats). */
public class AccountJobsTest extends AppTestCase {

    /** The restart of MainActivity after a login or logout: its Intent. */
    private static Intent restartsMain(Activity a) {
        // started gives the intent the activity launched for MainActivity. Masking with both flags
        // and comparing to both requires NEW_TASK and CLEAR_TASK to be set while ignoring any
        // other flag.
        Intent i = started(a, MainActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, i.getFlags() & flags);
        return i;
    }

    private static LoginActivity passwordLogin(String phone, String pwd) {
        LoginActivity a = open(LoginActivity.class, null);
        View v = root(a);
        // The right category tab must move the pager to page 1, the password form, before its
        // fields are typed into.
        click(v, R.id.layout_category_right);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        type(v, R.id.et_phone_right, phone);
        type(v, R.id.et_password, pwd);
        // The agreement box must be ticked, or login stops at the agreement toast checked in
        // smsCodeLoginRefusals.
        click(v, R.id.layout_check);
        click(v, R.id.layout_login_right);
        return a;
    }

    private static void assertLoggedIn(String imToken) {
        // Logged in means the flag is set, the session token is non-empty, and the chat token is
        // exactly the one that user's login returned.
        assertTrue(prefs().getBoolean("isLogin", false));
        assertFalse(prefs().getString("token", "").isEmpty());
        assertEquals(imToken, prefs().getString("im_token", ""));
    }

    /**
     * Full code login: request a code, wait for the countdown, type the code BackendServer last
     * issued for that phone, tick the box and log in. The last wait polls the log tag i for the
     * chat connection's success line carrying the same chat token.
     */
    @Test
    public void smsCodeLoginStoresTheSessionAndRestartsMain() {
        LoginActivity a = open(LoginActivity.class, null);
        View v = root(a);
        type(v, R.id.et_phone_left, "13800000002");
        click(v, R.id.layout_code);
        waitForToast("验证码已发送");
        // The countdown label switches to seconds, such as "60秒", after the code request.
        waitFor(() -> text(v, R.id.tv_code).matches("\\d+秒"));
        type(v, R.id.et_code, BackendServer.lastCode("13800000002"));
        click(v, R.id.layout_check);
        click(v, R.id.layout_login_left);
        restartsMain(a);
        assertLoggedIn("ry-2");
        waitFor(() -> ShadowLog.getLogsForTag("i").stream().anyMatch(l -> l.msg.equals("聊天成功--ry-2")));
    }

    /**
     * Each click exposes the next check in order: phone, code, agreement, then the backend's
     * answer. The phone check guards both the code button and the login button.
     */
    @Test
    public void smsCodeLoginRefusals() {
        LoginActivity a = open(LoginActivity.class, null);
        View v = root(a);
        click(v, R.id.layout_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        click(v, R.id.layout_login_left);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_phone_left, "13800000002");
        click(v, R.id.layout_login_left);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_code, "000000");
        click(v, R.id.layout_login_left);
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast());
        click(v, R.id.layout_check);
        click(v, R.id.layout_login_left);
        // Only this attempt passes every local check and reaches the backend; its wrong-code
        // refusal must leave nothing started and the login flag unset.
        waitForToast("验证码错误");
        assertNull(nextStarted(a));
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    /**
     * A wrong password is refused by the backend and the screen stays. A second LoginActivity with
     * the right password then logs in with that user's chat token.
     */
    @Test
    public void passwordLoginShowsTheBackendRefusalThenLogsIn() {
        LoginActivity a = passwordLogin("13800000003", "123456");
        waitForToast("密码错误");
        assertNull(nextStarted(a));
        a = passwordLogin("13800000003", "654321");
        restartsMain(a);
        assertLoggedIn("ry-3");
    }

    /**
     * Reached through the login screen's register link. A new number with the code BackendServer
     * issued logs in at once with a fresh chat token, without a separate login.
     */
    @Test
    public void registerLogsTheNewUserIn() {
        LoginActivity login = open(LoginActivity.class, null);
        click(root(login), R.id.layout_register_left);
        RegisterActivity a = openStarted(login, RegisterActivity.class);
        View v = root(a);
        type(v, R.id.et_phone, "13900000009");
        click(v, R.id.layout_code);
        waitForToast("验证码已发送");
        type(v, R.id.et_code, BackendServer.lastCode("13900000009"));
        type(v, R.id.et_password, "abc123");
        click(v, R.id.layout_register);
        restartsMain(a);
        assertLoggedIn("ry-4");
    }

    /**
     * Resets the password through the code flow. It then checks on two fresh login screens that
     * the old password is refused and the new one accepted.
     */
    @Test
    public void forgottenPasswordFromLoginScreenReplacesThePassword() {
        LoginActivity login = open(LoginActivity.class, null);
        click(root(login), R.id.layout_forget);
        ForgetActivity a = openStarted(login, ForgetActivity.class);
        View v = root(a);
        type(v, R.id.et_phone, "13800000002");
        click(v, R.id.layout_code);
        waitForToast("验证码已发送");
        waitFor(() -> text(v, R.id.tv_code).matches("\\d+秒"));
        type(v, R.id.et_code, BackendServer.lastCode("13800000002"));
        type(v, R.id.et_password, "newpass");
        click(v, R.id.layout_confirm);
        waitForToast("密码已重置");
        // The reset screen closes itself after its success toast.
        assertTrue(a.isFinishing());

        LoginActivity old = passwordLogin("13800000002", "123456");
        waitForToast("密码错误");
        assertNull(nextStarted(old));
        restartsMain(passwordLogin("13800000002", "newpass"));
    }

    /**
     * pages[k] pairs with links[k]: each link must open WebActivity with that title and load that
     * page into the WebView.
     */
    @Test
    public void agreementLinksOpenTheirPages() {
        LoginActivity login = open(LoginActivity.class, null);
        String[][] pages = {{"用户协议", "http://gw.bizapp.example/agreements.html"}, {"隐私政策", "http://gw.bizapp.example/privacy.html"}};
        int[] links = {R.id.tv_agree_0, R.id.tv_agree_1};
        for (int k = 0; k < 2; k++) {
            click(root(login), links[k]);
            WebActivity w = openStarted(login, WebActivity.class);
            assertEquals(pages[k][0], text(root(w), R.id.tv_title));
            assertEquals(pages[k][1], shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    /**
     * User 3's cache entry starts with an empty name, so the wait below passes only once the entry
     * has been updated. The entry must then carry the fetched name, and the avatar is checked too.
     */
    @Test
    public void startWhileLoggedInConnectsChatAndCachesTheUser() {
        loginAs(3);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("3", "", null));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "老王手作".equals(RongIM.getInstance().getUserInfo("3").getName()));
        assertEquals("http://api.example:8285/rest/file/avatar3.png",
                String.valueOf(RongIM.getInstance().getUserInfo("3").getPortraitUri()));
    }

    /**
     * Grants coarse location, turns GPS on and sets a last known fix. It then expects MainActivity
     * to store latitude and longitude as strings under AddreSSLa and AddreSSLo.
     */
    @Test
    public void locationIsStoredThroughTheLocationClient() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.125);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildActivity(MainActivity.class).setup();
        // 30.25 and 120.125 are exact in binary, so their string forms come out without rounding
        // digits.
        waitFor(() -> "30.25".equals(prefs().getString("AddreSSLa", "")));
        assertEquals("120.125", prefs().getString("AddreSSLo", ""));
    }

    /**
     * Logged out, the Mine tab shows placeholder name and account text and zero counts. Each gated
     * entry, including three in the more popup, starts LoginActivity instead of its own screen.
     */
    @Test
    public void mineTabLoggedOutShowsZerosAndGatesItsEntries() {
        MainActivity m = mine().get();
        View v = mineView(m);
        assertEquals("未登录", text(v, R.id.tv_name));
        assertEquals("账号：", text(v, R.id.tv_account));
        for (int id : new int[]{R.id.tv_fans_num, R.id.tv_like_num, R.id.tv_collection_num}) assertEquals("0", text(v, id));
        for (int id : new int[]{R.id.iv_user, R.id.iv_name_edit, R.id.iv_top_friend, R.id.layout_fans_num, R.id.layout_my_vip}) {
            click(v, id);
            started(m, LoginActivity.class);
        }
        for (int id : new int[]{R.id.layout_cell_0, R.id.layout_cell_3, R.id.layout_cell_5}) {
            click(v, R.id.iv_top_more);
            click(popup(), id);
            started(m, LoginActivity.class);
        }
    }

    /**
     * Logged in as user 1, the counts come from BackendServer's data for that user. The pager's
     * four pages hold the works, services, demands and likes lists in that order.
     */
    @Test
    public void mineTabLoggedInShowsProfileCountsAndTabs() {
        loginAs(1);
        View v = mineView(mine().get());
        waitForText(v, R.id.tv_name, "小林农场");
        assertEquals("账号：LIN001", text(v, R.id.tv_account));
        assertEquals("新鲜水果产地直发", text(v, R.id.tv_user_info));
        // Category 3 showing 1 is taken as the sign that the counts have loaded, before the other
        // five are read in one string.
        waitForText(v, R.id.tv_category_3, "1");
        assertEquals("2 3 1 1 2 2", text(v, R.id.tv_fans_num) + " " + text(v, R.id.tv_like_num) + " "
                + text(v, R.id.tv_collection_num) + " " + text(v, R.id.tv_category_0) + " "
                + text(v, R.id.tv_category_1) + " " + text(v, R.id.tv_category_2));
        ViewPager pager = v.findViewById(R.id.view_pager);
        RecyclerView works = pager.getChildAt(0).findViewById(R.id.recyclerView);
        RecyclerView services = pager.getChildAt(1).findViewById(R.id.recyclerView);
        ListView demands = pager.getChildAt(2).findViewById(R.id.list_view);
        RecyclerView likes = pager.getChildAt(3).findViewById(R.id.recyclerView);
        // All four adapters must exist before their counts are read.
        waitFor(() -> works.getAdapter() != null && services.getAdapter() != null && demands.getAdapter() != null
                && likes.getAdapter() != null);
        assertEquals(1, works.getAdapter().getItemCount());
        assertEquals(2, services.getAdapter().getItemCount());
        assertEquals(1, likes.getAdapter().getItemCount());
        assertEquals(2, demands.getAdapter().getCount());
        // The first demand row is built straight from the adapter to check its time text against
        // the DATE pattern.
        View row = demands.getAdapter().getView(0, null, demands);
        assertTrue(text(row, R.id.tv_time).matches(DATE));
    }

    /**
     * Renames through UserInfoActivity and ChangeNameActivity, then pauses and resumes the info
     * screen and MainActivity; both must show the new name after resuming.
     */
    @Test
    public void changeNameShowsOnUserInfoAndMine() {
        loginAs(2);
        ActivityController<MainActivity> main = mine();
        View v = mineView(main.get());
        waitForText(v, R.id.tv_name, "阿青");
        click(v, R.id.iv_name_edit);
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class, started(main.get(), UserInfoActivity.class)).setup();
        waitForText(root(info.get()), R.id.tv_name, "阿青");
        assertEquals("13800000002", text(root(info.get()), R.id.tv_phone));
        click(root(info.get()), R.id.layout_cell_0);
        ChangeNameActivity change = openStarted(info.get(), ChangeNameActivity.class);
        click(root(change), R.id.layout_confirm);
        // An empty name gets this toast first.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(root(change), R.id.et_name, "青青果园");
        click(root(change), R.id.layout_confirm);
        waitFor(change::isFinishing);
        info.pause().resume();
        waitForText(root(info.get()), R.id.tv_name, "青青果园");
        main.pause().resume();
        waitForText(v, R.id.tv_name, "青青果园");
    }

    /**
     * Writes two 1024-byte files, one in a subfolder of the internal cache and one in the external
     * cache, so the size shows 2048 / 1024 = 2.00K. Clearing must reset it to 0.00K and empty both
     * directories. The account entry then leads on to the password reset screen.
     */
    @Test
    public void settingsShowNameCacheAndAccount() throws Exception {
        loginAs(1);
        Context app = RuntimeEnvironment.getApplication();
        File sub = new File(app.getCacheDir(), "pics");
        sub.mkdirs();
        for (File f : new File[]{new File(sub, "a.bin"), new File(app.getExternalCacheDir(), "b.bin")}) {
            try (FileOutputStream os = new FileOutputStream(f)) {
                os.write(new byte[1024]);
            }
        }
        SettingActivity s = open(SettingActivity.class, null);
        View v = root(s);
        assertEquals("2.00K", text(v, R.id.tv_cache));
        waitForText(v, R.id.tv_name, "小林农场");
        click(v, R.id.layout_cache);
        assertEquals("0.00K", text(v, R.id.tv_cache));
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        // list() on a missing directory gives null, which would fail here, so both cache
        // directories must survive clearing with no entries left.
        assertEquals(0, app.getCacheDir().list().length + app.getExternalCacheDir().list().length);

        click(v, R.id.layout_cell_0);
        UserAccountActivity account = openStarted(s, UserAccountActivity.class);
        waitForText(root(account), R.id.tv_phone, "13800000001");
        click(root(account), R.id.layout_cell_0);
        started(account, ForgetActivity.class);
    }

    /**
     * Logout needs the confirm dialog. Afterwards the flag is false and the token empty, and a
     * MainActivity opened from the restart intent shows the logged-out Mine tab.
     */
    @Test
    public void logoutClearsTheSessionAndRestartsMainLoggedOut() {
        loginAs(1);
        SettingActivity s = open(SettingActivity.class, null);
        click(root(s), R.id.layout_exit);
        confirmDialog("确定要退出此账号吗");
        Intent restart = restartsMain(s);
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals("", prefs().getString("token", null));
        MainActivity m = open(MainActivity.class, restart);
        click(root(m), R.id.layout_tab_mine);
        assertEquals("未登录", text(mineView(m), R.id.tv_name));
    }

    /**
     * Reaches PointActivity through fromMineMore with entry layout_cell_3 and waits for the points
     * value 120.
     */
    @Test
    public void pointsScreenShowsThePoints() {
        waitForText(root(fromMineMore(1, R.id.layout_cell_3, PointActivity.class)), R.id.tv_point, "120");
    }

    /**
     * With GPS off, MainActivity toasts and opens the location source settings. Coming back from
     * them with GPS on, even with RESULT_CANCELED, must lead to a coarse location request. Denying
     * that request must produce the map-feature toast.
     */
    @Test
    public void locationWithoutGpsOpensSettingsAndARefusedPermissionIsToldOf() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity m = open(MainActivity.class, null);
        assertTrue(ShadowToast.showedToast("系统检测到未开启GPS定位服务"));
        Intent settings = nextStarted(m);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(m).receiveResult(settings, Activity.RESULT_CANCELED, null); // back from the settings
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // The denial is delivered by calling the result method directly with the request code and
        // permissions the activity asked for.
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("定位权限被禁止，相关地图功能无法使用！"));
    }

    /**
     * Logs in through the backend login call directly rather than loginAs, loads the Mine tab,
     * then resets BackendServer so that token is no longer recognised. The next resume must start
     * LoginActivity. After coming back, the tab shows the logged-out name, empty category counts
     * and no demand adapter.
     */
    @Test
    public void aSessionEndedMeanwhileLeavesTheMineTabEmptyOnReturn() throws Exception {
        String token = call("user/login", "{phone:'13800000002',pwd:'123456'}", 0).getJSONObject("data").getString("token");
        prefs().edit().putBoolean("isLogin", true).putString("token", token).commit();
        ActivityController<MainActivity> c = mine();
        View v = mineView(c.get());
        ListView demands = ((ViewPager) v.findViewById(R.id.view_pager)).getChildAt(2).findViewById(R.id.list_view);
        // Waiting for category 2 and the demand adapter makes sure the data that must later vanish
        // was loaded first.
        waitFor(() -> !text(v, R.id.tv_category_2).isEmpty() && demands.getAdapter() != null);
        BackendServer.reset(); // the stand-in forgets sessions made since its start
        c.pause().resume();
        started(c.get(), LoginActivity.class);
        c.pause().resume(); // back from the login screen
        assertEquals("未登录", text(v, R.id.tv_name));
        assertEquals("", text(v, R.id.tv_category_0) + text(v, R.id.tv_category_1) + text(v, R.id.tv_category_2) + text(v, R.id.tv_category_3));
        assertNull(demands.getAdapter());
    }

    /**
     * A token BackendServer does not recognise makes the Mine tab clear the flag and the token and
     * start LoginActivity.
     */
    @Test
    public void staleSessionSendsMineTabToLogin() {
        loginAs(2);
        prefs().edit().putString("token", "expired").commit();
        MainActivity m = mine().get();
        started(m, LoginActivity.class);
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals("", prefs().getString("token", null));
    }

    /**
     * Checks come in order phone, code, password. That phone number is already registered, so the
     * backend answers with the already-registered toast and nothing is started.
     */
    @Test
    public void registerRefusals() {
        RegisterActivity a = open(RegisterActivity.class, null);
        View v = root(a);
        click(v, R.id.layout_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_phone, "13800000001");
        click(v, R.id.layout_register);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_code, "123456");
        click(v, R.id.layout_register);
        assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_password, "abc123");
        click(v, R.id.layout_register);
        waitForToast("该手机号已注册");
        assertNull(nextStarted(a));
    }

    /**
     * Checks come in order phone, code, new password; the typed code gets the backend's wrong-code
     * answer and the screen does not finish.
     */
    @Test
    public void forgetRefusals() {
        ForgetActivity a = open(ForgetActivity.class, null);
        View v = root(a);
        click(v, R.id.layout_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_phone, "13800000001");
        click(v, R.id.layout_confirm);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_code, "123456");
        click(v, R.id.layout_confirm);
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_password, "abc123");
        click(v, R.id.layout_confirm);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
    }

    /**
     * Opens a private conversation with user 1 while logged in as user 2, titled through the
     * bundle. The message tab's first list item must read that title followed by " (1)".
     */
    @Test
    public void messageTabListsTheOpenedChats() {
        loginAs(2);
        MainActivity m = open(MainActivity.class, null);
        Bundle b = new Bundle();
        b.putString("title", "小林农场");
        RouteUtils.routeToConversationActivity(m, Conversation.ConversationType.PRIVATE, "1", b);
        click(root(m), R.id.layout_tab_message);
        // The container's first child is taken as the conversation list once one is present.
        android.view.ViewGroup container = m.findViewById(R.id.container);
        waitFor(() -> container.getChildCount() > 0);
        ListView list = (ListView) container.getChildAt(0);
        assertEquals("小林农场 (1)", list.getAdapter().getItem(0));
    }
}
