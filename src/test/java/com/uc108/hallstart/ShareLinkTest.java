/*
 * Drives ShareJumpActivity and SplashActivity through the host from HallTestBase and checks where
 * share links and launch extras lead. The helpers build signed VIEW links: JSON is Base64-encoded
 * and then signed with a double MD5 over the key read from ShareJumpActivity, so these links pass
 * its check only while both sides use the same key and scheme. open() launches the share activity,
 * waits for it to finish, and if it started anything more, follows the next activity, which the
 * tests expect to be the splash. Tests share state through the host's started list, saved
 * accounts, HomeConfigManager flags and static flags of GameUtils and ShareJumpActivity, so a test
 * resets the flags it sets.
 */
package com.uc108.hallstart;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.OpenAppFunction;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherTextUtils;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.ShareJumpActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.cymevo.m.hallhomemodule.ui.WebActivity;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.DeliverShareBean;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.ctdataprocessing.MD5;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: share deep links to the hall H5 page, bad links, other tids; splash launch extras. */
public class ShareLinkTest extends HallTestBase {

    /** A VIEW link with this data, signed with the key as ShareJumpActivity holds it. */
    private static Intent signed(String data) throws Exception {
        // MD5_KEY is private, so reflection reads it, and f.get(null) works only while it stays a
        // static field; a rename fails every link test here with an exception, not an assertion.
        Field f = ShareJumpActivity.class.getDeclaredField("MD5_KEY");
        f.setAccessible(true);
        String key = (String) f.get(null);
        // The signature is md5(key + md5(data + key)), taken over the Base64 text as it is, before
        // URL encoding.
        String sign = MD5.md5(key + MD5.md5(data + key));
        // Base64 can contain '+', '/' and '='; left unencoded, a '+' would read back from the
        // query as a space and break the signature.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("tcyapp://share?data="
                + URLEncoder.encode(data, "UTF-8") + "&sign=" + sign));
    }

    /**
     * Any text is encoded and signed, even text that is not JSON, which lets
     * badLinksToastAndFinish send a link whose signature passes but whose JSON does not parse.
     */
    private static Intent link(String json) throws Exception {
        // NO_WRAP keeps the Base64 on one line; the default flags would put line breaks into the
        // data.
        return signed(Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP));
    }

    private static Intent link(int tid, String url, String title) throws Exception {
        // For example, link(1, page(), "活动") signs {"tid":1,"url":<page>,"title":"活动"}.
        return link(new JSONObject().put("tid", tid).put("url", url).put("title", title).toString());
    }

    /** A hall H5 page on the hall server (the manifest's setting). */
    private static String page() {
        // Loaded URLs are checked to start with this value plus "?t=", or "&t=" when the page
        // already has a query, so the assertions rely on the loader appending to the URL and not
        // rewriting it.
        return RequestUtils.getServerUrl() + "h5/act";
    }

    private static String loaded(WebActivity web) {
        // The shadow's last loaded URL is null before any load, and the startsWith checks would
        // then throw a NullPointerException.
        return shadowOf((WebView) web.findViewById(R.id.wv_home_web)).getLastLoadedUrl();
    }

    private static String title(WebActivity web) {
        return ((TextView) web.findViewById(R.id.tv_home_title)).getText().toString();
    }

    private int count(Class<?> cls) {
        // Counts every match in host.started(), finished or not: in
        // linkWhileHallRunsFollowsXyyRules the first web screen is finished and still counts, so
        // the count is 1 after "三" and 2 after "四".
        int n = 0;
        for (Activity a : host.started()) {
            n += cls.isInstance(a) ? 1 : 0;
        }
        return n;
    }

    /** Runs until the activity has finished (or 15 s). */
    private Activity done(final Activity activity) {
        host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        }, 15000);
        // The extra 300 ms lets work posted while finishing (toasts, started activities) run
        // before callers inspect them.
        runFor(300);
        return activity;
    }

    /** Opens a link: the splash it starts once that has finished (or 15 s), else the link's activity. */
    private Activity open(Intent link) {
        // n is the size before the launch, so index n is the share activity; a size above n + 1
        // means it started more, and index n + 1 is waited on and returned. With 3 activities
        // already started, the share is index 3 and a splash would be index 4.
        int n = host.started().size();
        Activity share = done(host.launch(ShareJumpActivity.class, link));
        return host.started().size() > n + 1 ? done(host.started().get(n + 1)) : share;
    }

    private Activity splash(String key, java.io.Serializable extra) {
        // Launches the splash as from the launcher with one serializable extra, then waits for it
        // to finish.
        return done(host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra(key, extra)));
    }

    private static OpenAppFunction game(String code) {
        OpenAppFunction f = new OpenAppFunction();
        f.gameCode = code;
        return f;
    }

    private DialogBean showDialog(final Activity owner, int priority) {
        // An anonymous bean of type NETWORK_CHANGE whose dialog is a plain Dialog on the owner;
        // only the priority varies between calls.
        DialogBean bean = new DialogBean(DialogBean.DialogType.NETWORK_CHANGE, priority, owner) {
            @Override
            public Dialog createDialog() {
                return new Dialog(owner);
            }
        };
        // The test stops here if DialogUtil refuses the bean, before any later check on the
        // dialog's state.
        assertTrue(DialogUtil.needShowDialog(bean));
        bean.showDialog();
        runFor(200);
        return bean;
    }

    /** The showing dialog that asks to update for the share. */
    private static Dialog updateDialog() {
        // Scans every dialog shown so far and returns the first that is still showing and contains
        // the update-for-share text; null when there is none, and owner(null) then throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView())
                    .contains(RuntimeEnvironment.getApplication().getString(R.string.home_update_for_share))) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity owner(Dialog dialog) {
        // A Dialog wraps its context in a ContextThemeWrapper, so one getBaseContext() reaches the
        // activity it was built with, and tests compare owners by identity.
        return (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    @Test
    public void signedLinkOpensHallH5AfterLogin() throws Exception {
        // With a saved account the launch goes on to the hall home without a login screen, as the
        // asserted order shows.
        UserApi.saveUserInfo("tester", "123456");
        Intent intent = link(1, page(), "活动");
        // Checks that the manifest routes this VIEW link to ShareJumpActivity, so the scheme and
        // host built in signed() must match its filter.
        assertEquals(ShareJumpActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        host.launch(ShareJumpActivity.class, intent);
        WebActivity web = waitFor(WebActivity.class, 30000);
        // Index 0 is the share activity, 1 the splash it starts with the flag extra, and 2 the
        // hall home from which the web page opens.
        assertTrue(host.started().get(1) instanceof SplashActivity);
        assertTrue(host.started().get(1).getIntent().getBooleanExtra(ShareJumpActivity.INTENT_KEY_FROM_XIAOYAOYOU, false));
        assertTrue(host.started().get(2) instanceof HallHomeActivity);
        assertEquals("活动", title(web));
        // The message argument shows the actual URL when the check fails.
        assertTrue(loaded(web), loaded(web).startsWith(page() + "?t="));
    }

    @Test
    public void badLinksToastAndFinish() throws Exception {
        // The three bad links are a correct link with the last character of its signature changed,
        // signed data that is not Base64, and signed Base64 of text that is not JSON.
        String sign = link(1, page(), "x").getDataString();
        Intent[] bad = {new Intent(Intent.ACTION_VIEW, Uri.parse(sign.substring(0, sign.length() - 1) + "0")),
                signed("%%not-base64%%"), link("{not json")};
        for (Intent intent : bad) {
            Activity share = open(intent);
            assertTrue(share.isFinishing());
            // All three give the same url_decode_err toast.
            assertEquals(share.getString(R.string.url_decode_err), ShadowToast.getTextOfLatestToast());
            // Three idle seconds let the toast and any posted work pass, and the reset makes the
            // next getTextOfLatestToast see only the next link's toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ShadowToast.reset();
        }
        // Three links and three started activities: no bad link got as far as a splash.
        assertEquals(3, host.started().size());
    }

    @Test
    public void linkWhileHallRunsFollowsXyyRules() throws Exception {
        HallHomeActivity home = startToHome();
        open(link(1, page(), "一"));
        WebActivity web = waitFor(WebActivity.class, 5000);
        assertEquals("一", title(web));
        runFor(600); // the location dialog that the link closed leaves the queue after 500 ms
        // the web screen on top loads the new link itself
        assertTrue(open(link(1, page() + "?p=2", "二")).isFinishing());
        assertTrue(host.top() == web);
        assertEquals("二", title(web));
        assertTrue(loaded(web), loaded(web).startsWith(page() + "?p=2&t="));
        web.finish();
        runFor(200);

        // a senior dialog showing: the launch just finishes; a lower one is dismissed for the H5 page
        DialogBean senior = showDialog(home, DialogBean.PRIORITY_1);
        assertTrue(open(link(1, page(), "三")).isFinishing());
        assertEquals(1, count(WebActivity.class));
        senior.getDialog().dismiss();
        runFor(200);
        // A PRIORITY_6 dialog does not block the link; the web screen opens and the dialog is no
        // longer showing.
        DialogBean lower = showDialog(home, DialogBean.PRIORITY_6);
        open(link(1, page(), "四"));
        assertEquals("四", title(waitFor(WebActivity.class, 5000)));
        assertFalse(lower.getDialog().isShowing());
        host.top().finish();
        runFor(200);

        // the user is leaving a room: nothing happens
        String exitKey = "KEY_FLAG_EXIT_ROOM" + UserDataCenter.getInstance().getUserID();
        HomeConfigManager.getInstance().setBooleanValue(exitKey, true);
        Activity splash = open(link(1, page(), "五"));
        // open() returned the splash, which stays unfinished and opens no web page; the test
        // finishes it and clears the flag so later steps are not blocked.
        assertTrue(splash instanceof SplashActivity && !splash.isFinishing());
        assertEquals(2, count(WebActivity.class));
        splash.finish();
        HomeConfigManager.getInstance().setBooleanValue(exitKey, false);

        // a plugin game is playing: the launch just finishes
        GameUtils.setPluginGameState(1);
        assertTrue(open(link(1, page(), "六")).isFinishing());
        runFor(500);
        assertEquals(2, count(WebActivity.class));
        GameUtils.setPluginGameState(0);
    }

    @Test
    public void otherTidAsksForUpdate() throws Exception {
        // A tid other than 1 with no hall running finishes at once and sets the static flag
        // needShowDialogNotSupported.
        assertTrue(host.launch(ShareJumpActivity.class, link(2, page(), "邀请")).isFinishing());
        assertTrue(ShareJumpActivity.needShowDialogNotSupported);
        // Reaching the hall home clears the flag and shows the update dialog on the home activity.
        HallHomeActivity home = startToHome();
        assertFalse(ShareJumpActivity.needShowDialogNotSupported);
        assertTrue(owner(updateDialog()) == home);
        updateDialog().dismiss();

        ApiManager.getHallApi().showEventWebActivity(home, page(), "网页", "");
        waitFor(WebActivity.class, 5000);
        // With a web screen on top the update dialog still belongs to the hall home, not to the
        // web activity.
        assertTrue(host.launch(ShareJumpActivity.class, link(2, page(), "邀请")).isFinishing());
        assertTrue(owner(updateDialog()) == home);
    }

    @Test
    public void launchExtrasFollowTheHallState() throws Exception {
        final DeliverShareBean bean = new DeliverShareBean();
        // st = 5 marks the bean so the cached copy and the broadcast copy can be recognised.
        bean.st = 5;
        // the hall does not run: the bean is cached and the introduction is not to show
        UserApi.saveUserInfo("tester", "123456");
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("deliverShareBean", bean));
        waitFor(HallHomeActivity.class, 30000);
        // The default is true, so reading false means the launch stored false.
        assertFalse(HomeConfigManager.getInstance().getBooleanValue("SHOW_INTRODUCTION", true));
        final DeliverShareBean[] cached = new DeliverShareBean[1];
        // The cache is read through a listener, so the value goes into a one-element array;
        // runFor(300) gives it time to call back, and a null cached[0] would throw at 260.
        new CacheHelper<DeliverShareBean>().openObject("deliverShareBean", new CacheHelper.CacheListener<DeliverShareBean>() {
            @Override
            public void onRead(DeliverShareBean value) {
                cached[0] = value;
            }
        });
        runFor(300);
        assertEquals(5, cached[0].st);

        // the hall runs: the hall home comes to the front and the bean goes out to it
        int n = host.started().size();
        assertTrue(splash("deliverShareBean", bean).isFinishing());
        // Index n is the new splash and n + 1 the hall home it brought forward.
        assertTrue(host.started().get(n + 1) instanceof HallHomeActivity);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must carry the same bean, recognised by st = 5.
        Intent out = sent.get(sent.size() - 1);
        assertEquals(BroadcastActions.TAG_ENTERROOM_BYSHARE_TOHALLHOME, out.getAction());
        assertEquals(5, ((DeliverShareBean) out.getSerializableExtra("deliverShareBean")).st);

        // a game that is not installed: the splash just finishes
        n = host.started().size();
        assertTrue(splash("openAppFunction", game("ddz")).isFinishing());
        // Only the splash was added to the started list, so no game or hall screen opened.
        assertEquals(n + 1, host.started().size());

        // the clipboard holds a radio text: the share is ignored and a link closes at once
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // With text that starts with RADIO_MARK on the clipboard, the splash and the share
        // activity both finish at once.
        cm.setPrimaryClip(ClipData.newPlainText("", PlaytogetherTextUtils.RADIO_MARK + "来玩"));
        assertTrue(splash("deliverShareBean", bean).isFinishing());
        assertTrue(open(link(1, page(), "七")).isFinishing());
        // Counting from n before the game splash: that splash makes n + 1, this splash n + 2 and
        // the share activity n + 3, so open() started no splash; the broadcast count is unchanged,
        // so the bean went out to nobody.
        assertEquals(n + 3, host.started().size());
        assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
