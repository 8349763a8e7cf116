/*
 * The @Before step serves a fixed 3000-byte APK from a local HttpServer for any path and launches
 * the game. Each test then calls ApkDownloadSDK.download and checks the dialogs, the toasts, the
 * file under eu_download and the install intent. The download runs on a background thread and UI
 * work is posted to the main looper, so the helpers poll while idling that looper instead of
 * asserting at once. The slowRest latch lets one test hold the server mid-response.
 */
package com.eu.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cyvaVio.yxm.MainActivity;
import com.cyvaVio.yxm.Play;
import com.cyvaVio.yxm.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

// The APK updater, as the game calls ApkDownloadSDK, against an HTTP server on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    private static final byte[] APK = new byte[3000];
    private final CountDownLatch slowRest = new CountDownLatch(1);
    private HttpServer server;
    private String url;
    private MainActivity game;

    @Before
    public void serveApk() throws Exception {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /slow.apk sends its first 1000 bytes, then the rest once the test lets it
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.apk");
            // The fixed length of 3000 is the total the client sees; 3000 / 1024 is about 2.93,
            // the K figure the size message is expected to show.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK, 0, 1000);
                // Flushing the first 1000 bytes lets the client start reading before a slow
                // response blocks.
                out.flush();
                if (slow) {
                    slowRest.await();
                }
                out.write(APK, 1000, APK.length - 1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // The handler answers every path alike, apart from the wait on /slow.apk.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
        game = Play.launch().get();
    }

    @After
    public void stopServer() {
        // The latch is released before stopping so that a handler still blocked on it can finish;
        // stop(0) does not wait for open exchanges.
        slowRest.countDown();
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 seconds, running posted main-thread work
        // between checks; the final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Dialog awaitNewDialog(Dialog previous) throws InterruptedException {
        // A null previous accepts the first dialog shown; otherwise the dialog must be a different
        // one that is showing.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles the looper so that work posted by the click has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setNetwork(int type, int subType) {
        // A negative type stands for no active network; otherwise this builds a connected network
        // of that type and subtype.
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static File apkFile() {
        // Matches the <sd card>/<folder>/<name>.apk path that DownloadManagerPro builds.
        return new File(Environment.getExternalStorageDirectory(), "eu_download/update.apk");
    }

    @Test
    public void askFirstDialogShowsTheUpdate() throws Exception {
        ApkDownloadSDK.getInstance().download(game, url, "新版本", "修复问题;优化体验", "1.0.2", true, false);
        Dialog asked = awaitNewDialog(null);
        assertEquals("新版本", text(asked, R.id.eu_title));
        assertEquals("1.0.2", text(asked, R.id.eu_version));
        // The ';' separators in the message are expected to become line breaks.
        assertEquals("修复问题\n优化体验", text(asked, R.id.eu_message));
        assertEquals("暂不更新", text(asked, R.id.eu_btn_negative));
        click(asked, R.id.eu_btn_negative);
        assertFalse(asked.isShowing());

        // The short overload is expected to show a default title and a size question, with 3000
        // bytes shown as 2.93K.
        ApkDownloadSDK.getInstance().download(game, url, true, false);
        Dialog sized = awaitNewDialog(asked);
        assertEquals("发现新版本", text(sized, R.id.eu_title));
        assertEquals("当前总共需要下载2.93K，确认下载吗？", text(sized, R.id.eu_message));
    }

    @Test
    public void askFirstDialogFollowsTheNetwork() throws Exception {
        ApkDownloadSDK.getInstance().download(game, url, true, false);
        Dialog asked = awaitNewDialog(null);
        // With no network, the confirm button should give a toast and leave the dialog open.
        setNetwork(-1, 0);
        click(asked, R.id.eu_btn_positive);
        assertEquals("网络异常，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isShowing());

        // On a mobile network, the confirm button swaps in the tips section instead of
        // downloading.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        click(asked, R.id.eu_btn_positive);
        assertEquals(View.VISIBLE, asked.findViewById(R.id.eu_tips).getVisibility());
        assertEquals("继续更新", text(asked, R.id.eu_tips_btn_positive));
        assertEquals("取消更新", text(asked, R.id.eu_tips_btn_negative));
        click(asked, R.id.eu_tips_btn_negative);
        assertFalse(asked.isShowing());

        // With the last flag true, both negative buttons read as exit-game, and clicking one is
        // expected to exit with status 0 and finish the activity. Play.exitStatus turns
        // System.exit into a caught SecurityException.
        ApkDownloadSDK.getInstance().download(game, url, true, true);
        Dialog forced = awaitNewDialog(asked);
        click(forced, R.id.eu_btn_positive);
        assertEquals("退出游戏", text(forced, R.id.eu_tips_btn_negative));
        assertEquals("退出游戏", text(forced, R.id.eu_btn_negative));
        assertEquals(0, Play.exitStatus(() -> forced.findViewById(R.id.eu_btn_negative).performClick()));
        assertTrue(game.isFinishing());

        // On wifi the confirm button closes the dialog, a progress dialog follows and the apk file
        // appears.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        click(forced, R.id.eu_btn_positive);
        assertFalse(forced.isShowing());
        assertNotSame(forced, awaitNewDialog(forced));
        await(() -> apkFile().exists());
    }

    @Test
    public void downloadShowsProgressAndInstalls() throws Exception {
        ApkDownloadSDK.getInstance().download(game, url, false, false);
        Dialog progress = awaitNewDialog(null);
        // The progress button's label changes to the install text once the download completes.
        await(() -> text(progress, R.id.tips_btn_positive).equals("安装游戏"));
        assertEquals("100%", text(progress, R.id.update_progress));
        // The saved file must match the served bytes exactly.
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
        // Completion is expected to start the system installer: ACTION_VIEW on the file URI with
        // the APK MIME type.
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apkFile()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cancelPausesAndDeletesTheDownload() throws Exception {
        // /slow.apk holds after 1000 bytes, so the cancel click lands while the download is still
        // running.
        ApkDownloadSDK.getInstance().download(game, url.replace("update", "slow"), false, false);
        Dialog progress = awaitNewDialog(null);
        assertEquals("取消更新", text(progress, R.id.tips_btn_positive));
        click(progress, R.id.tips_btn_positive);
        assertFalse(progress.isShowing());
        // Releasing the server lets the thread read its next chunk, see the pause flag and stop.
        slowRest.countDown();
        await(() -> ShadowLog.getLogsForTag("EUSDK_Download").stream().anyMatch(log -> log.msg.equals("Download Paused")));
        // Neither the apk nor its temp file may remain, and no installer may have started.
        assertFalse(apkFile().exists());
        assertFalse(new File(apkFile().getPath() + ".temp").exists());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
