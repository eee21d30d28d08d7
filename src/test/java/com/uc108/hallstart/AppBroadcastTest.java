/*
 * Tests how the application reacts to broadcasts and to start-up, each starting from the home
 * page, which is reached through the base class with the local server behind it. Broadcasts are
 * sent through the application and followed by runFor or framesFor, so that receivers and queued
 * dialog work run on the main looper. Shown dialogs are found by their visible text, and their
 * context is unwrapped to check which activity owns them. The plugin game is marked as installed
 * by saving its package before it is opened, and room numbers are read back from the server's
 * data.
 */
package com.uc108.hallstart;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.AppSDKInitBase;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.PlayTogetherActivity;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.download.NetworkBroadcastReceiver;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.runtime.PlatformActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 14: application broadcasts, the crash handler, start-up flags, the play-together list. */
public class AppBroadcastTest extends HallTestBase {
    /**
     * Taken when the test instance is built, which happens once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the plugin game mj (its package marked downloaded) from the home page, as its game button does. */
    private PlatformActivity openPluginGame(HallHomeActivity home) {
        GameUtils.savePluginGame("com.uc108.game.mj", 1);
        // The result 1 is what openGame returns when it hands over to the game; the game screen is
        // then awaited for up to five seconds.
        assertEquals(1, GameUtils.openGame(home, GameCacheManager.getInstance().getAppCacheByAbbr("mj")));
        return waitFor(PlatformActivity.class, 5000);
    }

    /** The showing dialog with that text, or null. */
    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing is checked because Robolectric's list also keeps dialogs that have since
            // been dismissed.
            if (dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    @After
    public void endGame() {
        // Finishes a game left open by a test and runs briefly so that the host ends it before the
        // next test.
        if (PlatformActivity.getActivity() != null) {
            PlatformActivity.getActivity().finish();
            runFor(50);
        }
    }

    @Test
    public void shareInGameDialogShowsOverRunningGame() {
        HallHomeActivity home = startToHome();
        Intent share = new Intent(BroadcastActions.TAG_GET_SHARE_WHEN_IN_GAME).putExtra("content", "分享得欢乐币");
        app.sendBroadcast(share);
        runFor(300);
        // Without a running game, the share broadcast must show no dialog at all.
        assertNull("no game: dropped", dialogWith("分享得欢乐币"));

        PlatformActivity game = openPluginGame(home);
        app.sendBroadcast(share);
        runFor(300);
        Dialog dialog = dialogWith("分享得欢乐币");
        // The dialog's context wraps the game activity, so the share notice opens over the game
        // rather than over the home page.
        assertSame(game, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // Texts are listed in view order: title, content, then the button.
        assertEquals("[提示, 分享得欢乐币, 确定]", shownTexts(dialog.getWindow().getDecorView()).toString());
    }

    @Test
    public void shutGameEndsRuntimeOneSecondLater() {
        PlatformActivity game = openPluginGame(startToHome());
        app.sendBroadcast(new Intent(BroadcastActions.TAG_SHUT_GAME));
        // 990 ms of frames is still short of the one second delay plus the frame the broadcast
        // waits for (about 1015 ms); a further 40 ms takes the total to 1030 ms, past it.
        framesFor(990);
        assertFalse(game.isFinishing());
        framesFor(40); // the broadcast itself waits for the next frame (15 ms)
        assertTrue(game.isFinishing());
    }

    /** Moves the clock ms on in steps of 10 ms, so frames come as on a device. */
    private static void framesFor(long ms) {
        // For ms 990 this makes 99 steps, so with the choreographer paused each frame falls due on
        // its own step instead of the clock jumping once.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void gameNoticeDialogShowsThroughQueueOnTopScreen() {
        HallHomeActivity home = startToHome();
        app.sendBroadcast(new Intent(HallBroadcastManager.ACTION_SHOW_DIALOG).putExtra("title", "活动").putExtra("content", "今晚八点开赛"));
        runFor(500);
        Dialog dialog = dialogWith("今晚八点开赛");
        assertSame(home, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // The notice is routed through the dialog queue as a home advertisement, which is why the
        // queue's order applies to the notices that follow.
        assertEquals(DialogBean.DialogType.HALL_HOME_ADVERTISEMENT, DialogUtil.getShowingDialogBean().getDialogType());
        assertEquals("[活动, 今晚八点开赛, 确定]", shownTexts(dialog.getWindow().getDecorView()).toString());
        // two notices at once: the second shows when the first is dismissed
        app.sendBroadcast(new Intent(HallBroadcastManager.ACTION_SHOW_DIALOG).putExtra("title", "活动").putExtra("content", "明晚决赛"));
        app.sendBroadcast(new Intent(HallBroadcastManager.ACTION_SHOW_DIALOG).putExtra("title", "活动").putExtra("content", "后天颁奖"));
        runFor(500);
        // While the first notice is still showing, the second waits in the queue.
        assertNull(dialogWith("明晚决赛"));
        dialog.findViewById(R.id.hall_alert_positive).performClick();
        runFor(1000);
        // Dismissing each notice lets the next one show, in the order they were sent.
        dialogWith("明晚决赛").findViewById(R.id.hall_alert_positive).performClick();
        runFor(1000);
        assertTrue(dialogWith("后天颁奖").isShowing());
    }

    @Test
    public void crashIsLoggedAndSavedThenProcessKilled() throws Exception {
        startToHome();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Thrown on a thread other than main, so the app's uncaught-exception handler
                // deals with it.
                throw new IllegalStateException("boom", new IllegalArgumentException("bad arg"));
            }
        });
        worker.start();
        // The join is bounded, so a handler that never finishes cannot hang the test; the asserts
        // below then fail instead.
        worker.join(20000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        List<String> log = Files.readAllLines(new File(app.getFilesDir(), "tcylog/log.txt").toPath(), StandardCharsets.UTF_8);
        // The crash entry is expected to be the log's last line, written after everything the
        // start-up logged.
        String last = log.get(log.size() - 1);
        assertTrue(last, last.contains("\"uid\":10001,\"appcode\":\"tcyapp\",\"appvers\":\"1.0.0\",\"logid\":\"tcyappCrash\""));
        assertTrue(last, last.contains("\"type\":\"Error\"") && last.contains("IllegalStateException: boom")
                && last.contains("Caused by: java.lang.IllegalArgumentException: bad arg"));
        File[] crashes = new File(app.getFilesDir(), "crash").listFiles();
        // Exactly one crash file, whose text begins with the exception's own description.
        assertEquals(1, crashes.length);
        assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8).startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void playTogetherTapCreatesRoomAndOpensGame() throws Exception {
        HallHomeActivity home = startToHome();
        final RecyclerView menus = home.findViewById(R.id.recyclerview_secondmenu);
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                // The second menu row is ready once all four items are bound; the fourth, at index
                // 3, is the one tapped.
                return menus.getChildCount() == 4;
            }
        }, 5000));
        menus.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.igv_menu).performClick(); // 约局
        ListView list = waitFor(PlayTogetherActivity.class, 5000).findViewById(R.id.lv_home_list);
        assertEquals(5, list.getAdapter().getCount());
        View ddz = list.getAdapter().getView(0, null, list);
        assertEquals("[斗地主开房场, 3人, 1000欢乐币]", shownTexts(ddz).toString());
        assertEquals(RequestUtils.getServerUrl() + "icons/ddz_room.png", ((CtSimpleDraweView) ddz.findViewById(R.id.logo_iv)).lastSetPicture);
        View mj = list.getAdapter().getView(2, null, list);
        assertEquals("[麻将开房场, 4人, 1000欢乐币]", shownTexts(mj).toString());
        // The fifth room has no player count, so only two texts show.
        assertEquals("[拖拉机开房场, 1000欢乐币]", shownTexts(list.getAdapter().getView(4, null, list)).toString()); // no player count

        // a friend makes the server's first room
        final RoomListener friend = new RoomListener();
        HallModuleRequestManager.sendRequest("api/room/create", new JSONObject().put("appId", "1001")
                .put("abbreviation", "ddz").put("userId", 20002), friend);
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return friend.room != null;
            }
        }, 5000));
        // ddz is not installed: a room is made but the game can't open
        ddz.findViewById(R.id.rl_all).performClick();
        runFor(1000);
        // The ddz tap still makes a room, taking the next number, although the game cannot open.
        assertEquals(home.getString(R.string.home_create_room_fail), ShadowToast.getTextOfLatestToast());
        GameUtils.savePluginGame("com.uc108.game.mj", 1);
        mj.findViewById(R.id.rl_all).performClick();
        PlatformActivity game = waitFor(PlatformActivity.class, 5000);
        assertTrue(shownTexts(game.getWindow().getDecorView()).contains("麻将"));
        int first = server.data().get("firstRoomNo").getAsInt();
        assertEquals(first + " 1001", friend.room);
        // For example, with firstRoomNo 100 the friend's room is 100, the failed ddz room is 101
        // and the mj room is 102 with appId 1005.
        assertEquals((first + 2) + " 1005", roomInfo());

        // the game enters the friend's room; the hall records it
        app.sendBroadcast(new Intent(BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM).putExtra("roomNo", first).putExtra("appId", "1001"));
        runFor(1000);
        // After the game's broadcast, the hall reports the friend's room instead of its own.
        assertEquals(friend.room, roomInfo());
    }

    /** The room HallApi.getRoomInfo reports, "roomNo appId". */
    private String roomInfo() {
        RoomListener listener = new RoomListener();
        ApiManager.getHallApi().getRoomInfo(listener, "test", null);
        // Reads whatever arrived within a second; with no answer the result is null.
        runFor(1000);
        return listener.room;
    }

    /**
     * Serves both the getRoomInfo call and the raw create request, and stores the room as roomNo
     * and appId in either case; errors leave room null, so waits on it time out.
     */
    private static class RoomListener implements HallApi.GetRoomInfoListener, BaseListener.Listener<JSONObject> {
        String room;

        @Override
        public void onResult(boolean isSuccess, String msg, AllRoomInfo data, int socketType) {
            room = data.roomNo + " " + data.appId;
        }

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onSuccess(JSONObject response, BaseResponse baseResponse) {
            JSONObject data = response.optJSONObject("Data");
            // The raw response carries the room under Data, as RoomNo and appId.
            room = data.optInt("RoomNo") + " " + data.optString("appId");
        }

        @Override
        public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
        }
    }

    @Test
    public void firstStartFlagsAndSdkBlockOncePerProcess() throws Exception {
        // Clearing the flag makes the next start behave as the first in a new process.
        AppSDKInitBase.isInitSdkFinish = false; // a new process
        List<Integer> startTimes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each start is finished, so every one of the three runs the start-up again.
            startToHome().finish();
            startTimes.add(GameLibraryConfigManager.getInstance().getIntValue("KEY_START_APP_TIMES"));
        }
        // The counter reads 1 after the first start and -1 after each later one.
        assertEquals("[1, -1, -1]", startTimes.toString());
        int network = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // A network receiver is registered only by the SDK block, so a count of 1 shows that
            // the block ran just once.
            network += receiver.broadcastReceiver instanceof NetworkBroadcastReceiver ? 1 : 0;
        }
        assertEquals("the SDK block ran once", 1, network);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "tcylog/log.txt").toPath()), StandardCharsets.UTF_8);
        List<Integer> counts = new ArrayList<>();
        for (String id : new String[]{"first_start_app", "start_app_first", "login_app_first", "start_app", "start"}) {
            // Occurrences of an id are counted as the number of split pieces minus one.
            counts.add(log.split("\"logid\":\"" + id + "\"").length - 1);
        }
        // The three first-start ids appear once and the two per-start ids appear three times, once
        // per start.
        assertEquals("[1, 1, 1, 3, 3]", counts.toString());
    }
}
