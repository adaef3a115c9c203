/*
 * Drives the speech-evaluation helper under Robolectric and checks what it reports to a shared
 * Events recorder: callback names in arrival order, evaluation states and the last result. Each
 * test gets a ready helper from setUp, then advances the paused main looper with idle so timed
 * work runs without waiting, using real sleeps only where a timer runs on real time. Network state
 * is set on the shadow ConnectivityManager and announced with a connectivity broadcast, and local
 * audio is written as a WAV file of a chosen length. Recorded evaluations, local-audio
 * evaluations, cancellation, retries and error paths are each checked by the exact event sequence
 * they leave.
 */
package com.ixnevel.corelib.core.evaluation;

import static com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_DO_START;
import static com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_ERROR_NO_NET;
import static com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_PRE_START;
import static com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_START;
import static com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_SUCCESS;
import static com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_WAIT_RESULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.a.f;
import com.galnerex.core.config.CoreConfigs;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.utils.XSSoundErrorUtils;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;
import com.ixnevel.example.Events;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XSSoundEngineHelperTest {

    private Application app;
    private XSSoundEngineHelper helper;
    private Events events;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreConfigs.getInstance().init(app);
        CoreConfigs.getInstance().setServerApi(null);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(Activity.class).setup();
        // Each test has a new application, as a new process would: the net receiver registers again.
        ReflectionHelpers.setStaticField(XSNetWorkStateReceiver.class, "receiver", null);
        // A fresh recorder per test, so each names list starts empty and holds onReady once ready
        // returns.
        events = new Events();
        helper = ready(events);
    }

    /**
     * Creates a helper, registers one recorder for both sound callbacks and state changes, and
     * blocks up to 5 s until onReady, so every list it fills starts with onReady.
     */
    private static XSSoundEngineHelper ready(Events events) throws InterruptedException {
        XSSoundEngineHelper helper = XSSoundEngineHelper.newInstance();
        helper.setSoundCallBack(events);
        helper.setEvalTaskListener(events);
        events.await("onReady");
        return helper;
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due in that span; no real
     * time passes, so work on other threads gets no extra time from it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Callers idle again afterwards, since the result arrives only through later looper tasks, as
     * onlyTheCurrentTokenCounts shows.
     */
    private static void record(XSSoundEngineHelper helper, String text, long millis) {
        helper.startRecord(text, "sent.eval");
        idle(millis);
        helper.stopRecord();
    }

    /**
     * True sets an active Wi-Fi network; false sets none, which the helper then sees as no
     * network.
     */
    private void setNetwork(boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Writes a 44-byte header and millis × 32 zero-filled data bytes; for example, 1000 ms gives
     * 32000 data bytes, a RIFF size of 32036 and a file of 32044 bytes.
     */
    private File wav(File file, int millis) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncating first drops any earlier content, such as the text failInInfiniteMode
            // writes, so the same path can be turned into valid audio.
            out.setLength(0);
            out.writeBytes("RIFF");
            // RIFF sizes are little-endian while writeInt writes big-endian, hence reverseBytes.
            out.writeInt(Integer.reverseBytes(36 + millis * 32));
            out.writeBytes("WAVEfmt ");
            out.write(new byte[]{16, 0, 0, 0, 1, 0, 1, 0, (byte) 0x80, 0x3e, 0, 0, 0, 0x7d, 0, 0, 2, 0, 16, 0});
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(millis * 32));
            // Extends the file with zero bytes to its full length; 32L keeps the product in long
            // arithmetic.
            out.setLength(44 + millis * 32L);
        }
        return file;
    }

    private static JSONObject request(String refText) throws Exception {
        return new JSONObject().put("coreType", "sent.eval").put("refText", refText);
    }

    @Test
    public void evaluatesSpokenSentence() throws Exception {
        // A new instance is used before its onReady: startRecordForConfig must not throw, and
        // startRecord must return false.
        XSSoundEngineHelper.newInstance().startRecordForConfig(request("Hi")); // before init: no crash
        assertFalse(XSSoundEngineHelper.newInstance().startRecord("Hi", "sent.eval", null));
        assertTrue(helper.startRecord(new EvalEntity("Good morning", "sent.eval", null, 1f)));
        // Records for 2 s of looper time, then allows 2.5 s for the result to come back.
        idle(2000);
        helper.stopRecord();
        idle(2500);
        assertEquals(List.of("onReady", "onStartRecord", "onRecordStop", "onResult"), events.names);
        assertEquals(helper.getTokenId(), events.result.getString("request_id"));
        assertEquals("Good morning",
                events.result.getJSONObject("params").getJSONObject("request").getString("refText"));
        // A recorded evaluation reports only the success state, unlike the five states of a
        // local-audio evaluation.
        assertEquals(List.of(EVAL_TAPE_SUCCESS), events.states);
        assertTrue(helper.isEvaluation());
    }

    @Test
    public void evaluatesLocalAudio() throws Exception {
        File audio = wav(new File(app.getFilesDir(), "local.wav"), 1000);
        // Uses 1000 ms of audio; the result's audioUrl echoes the given path, and the states run
        // from start through waiting to success.
        assertTrue(helper.startEvalWithLocalAudio(request("Hello"), audio.getPath()));
        idle(1500);
        assertEquals(audio.getPath(), events.result.getString("audioUrl"));
        assertEquals(List.of(EVAL_TAPE_START, EVAL_TAPE_DO_START, EVAL_TAPE_PRE_START, EVAL_TAPE_WAIT_RESULT,
                EVAL_TAPE_SUCCESS), events.states);
    }

    @Test
    public void cancelAndDeleteDropLateResults() throws Exception {
        helper.startRecord("Hello", "sent.eval");
        idle(1000);
        String token = helper.getTokenId();
        // After the cancel, a result carrying the current token is fed in by hand; neither it nor
        // anything in the next 10 s reaches the callback.
        helper.cancelRecord();
        helper.onResult(new JSONObject().put("request_id", token));
        idle(10000);
        assertEquals(List.of("onReady", "onStartRecord"), events.names);

        record(helper, "Hello", 1000);
        // With deleteEngine after stopRecord, onRecordStop is still reported, but no result or
        // success state appears within 20 s.
        helper.deleteEngine();
        idle(20000);
        assertEquals(List.of("onReady", "onStartRecord", "onStartRecord", "onRecordStop"), events.names);
        assertFalse(events.states.contains(EVAL_TAPE_SUCCESS));
    }

    @Test
    public void playsBackTheRecording() {
        record(helper, "Hello", 1000);
        idle(1500);
        // Playback of the 1000 ms recording leaves a task due 1000 ms ahead on the main looper;
        // after stopPlayBack, a zero duration means nothing is scheduled.
        helper.playBack();
        assertEquals(Duration.ofMillis(1000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())));
        helper.stopPlayBack();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Evaluates a file that is not audio in infinite mode, so the first evaluation fails. */
    private File failInInfiniteMode() throws Exception {
        // The file keeps its path, so a test can overwrite it with valid audio before a later
        // attempt reads it.
        helper.setEvalLimitNum(XSSoundEngineHelper.EVAL_LIMIT_INFINITE);
        helper.createTimer();
        File audio = new File(app.getFilesDir(), "later.wav");
        Files.write(audio.toPath(), "not audio".getBytes());
        helper.startEvalWithLocalAudio(request("Hello"), audio.getPath());
        idle(100);
        return audio;
    }

    @Test
    public void infiniteModeRetriesWhenTheNetworkComesBack() throws Exception {
        // The observer is added before the network drops, so the later broadcast reaches it.
        helper.addNetObserver();
        setNetwork(false);
        File audio = failInInfiniteMode();
        assertTrue(events.states.contains(EVAL_TAPE_ERROR_NO_NET));

        // Valid 500 ms audio replaces the text before the network returns; the attempt the
        // broadcast starts then yields one result and no onStartRecord, since nothing is recorded.
        wav(audio, 500);
        setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
        assertEquals(List.of("onReady", "onResult"), events.names);
    }

    @Test
    public void infiniteModeRetriesOnceWhenTheNetworkDropsAndComesBack() throws Exception {
        helper.setEvalLimitNum(XSSoundEngineHelper.EVAL_LIMIT_INFINITE);
        helper.createTimer();
        helper.addNetObserver();
        // With 200 ms of valid audio, the first evaluation succeeds within the first 300 ms.
        helper.startEvalWithLocalAudio(request("Hello"), wav(new File(app.getFilesDir(), "again.wav"), 200).getPath());
        idle(300);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // nothing to retry
        idle(300);
        // Losing and regaining the network after a success still starts one more evaluation, which
        // gives the second onResult.
        setNetwork(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(300);
        Thread.sleep(3500); // past the 3 s net timer that the lost network started
        idle(300);
        // The timer fired during the real sleep, and no third result followed.
        assertEquals(List.of("onReady", "onResult", "onResult"), events.names);
    }

    @Test
    public void infiniteModeKeepsRetryingWhileTheHostIsUnreachable() throws Exception {
        // A free port is taken and its socket closed, so the server URL points at a port with
        // nothing listening.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CoreConfigs.getInstance().setServerApi("ws://127.0.0.1:" + port);
        helper.addNetObserver();
        File audio = failInInfiniteMode();
        wav(audio, 200);
        // The looper runs on real time until the repeated attempts yield a result or 5 s pass.
        events.await("onResult");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the net timer has run
        idle(1000);
        // Exactly one result, so the later broadcast starts nothing more.
        assertEquals(List.of("onReady", "onResult"), events.names);
    }

    @Test
    public void engineErrorRetriesOnceThenEnds() throws Exception {
        // An empty refText makes the evaluation fail; with a re-eval listener, the helper reports
        // retry 1 of 1, then code 60012, then onEnd.
        helper.setReEvalNumListener(events);
        record(helper, "", 1000);
        idle(3000);
        assertEquals(List.of("onReady", "onStartRecord", "onRecordStop", "reEvalNum 1/1", "reEvalComplete 60012",
                "onEnd"), events.names);

        Events plain = new Events();
        // Without that listener, the same failure shows a toast during the retry and an alert
        // dialog once it fails again, and it still ends with onEnd.
        XSSoundEngineHelper noListener = ready(plain);
        record(noListener, "", 500);
        idle(600);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.id_tv_toast);
        assertEquals("评测失败，正在重新评测", toast.getText().toString());
        idle(600);
        assertEquals("评测失败,请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("onEnd", plain.names.get(plain.names.size() - 1));
    }

    @Test
    public void resultTimeoutRetriesOnceThenEnds() throws Exception {
        helper.setReEvalNumListener(events);
        // 8 s of recording and 14 s of waiting with no result lead to one retry, then code -1, and
        // the same -1 is read back with end.a().
        record(helper, "Hello", 8000);
        idle(14000);
        assertEquals(List.of("onReady", "onStartRecord", "onRecordStop", "reEvalNum 1/1", "reEvalComplete -1",
                "onEnd"), events.names);
        assertEquals(-1, events.end.a());
    }

    @Test
    public void recordPermissionErrorReachesTheListener() {
        // With the microphone permission denied, only the permission state and a plain toast
        // appear, and the helper sends no onEnd.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        helper.startRecord("Hello", "sent.eval");
        idle(100);
        assertEquals(List.of(XSSoundErrorUtils.RECORD_PERMISSION_ERROR), events.states);
        assertEquals("请在设置中允许使用麦克风", ShadowToast.getTextOfLatestToast());
        assertFalse(events.names.contains("onEnd"));
    }

    @Test
    public void noNetworkInFiniteModeEndsAtOnce() throws Exception {
        // With no network and no infinite limit, the helper does not retry: onEnd comes before
        // reEvalComplete, the reverse of the engine-error order.
        setNetwork(false);
        helper.setReEvalNumListener(events);
        record(helper, "", 500);
        idle(600);
        assertEquals(List.of(EVAL_TAPE_ERROR_NO_NET), events.states);
        assertEquals(List.of("onReady", "onStartRecord", "onRecordStop", "onEnd", "reEvalComplete 60012"),
                events.names);

        // A helper without a re-eval listener shows the network message in an alert dialog
        // instead.
        record(ready(new Events()), "", 500);
        idle(600);
        assertEquals("网络异常，请检查网络后重试",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void onlyTheCurrentTokenCounts() throws Exception {
        record(helper, "Hello", 1000);
        // A foreign result and a hand-built end object change nothing; the real result still
        // arrives once the looper runs.
        helper.onResult(new JSONObject().put("request_id", "other"));
        f stale = new f();
        stale.a(1);
        stale.c("other");
        helper.onEnd(stale);
        assertEquals(List.of("onReady", "onStartRecord", "onRecordStop"), events.names);
        idle(1500);
        assertEquals(List.of("onReady", "onStartRecord", "onRecordStop", "onResult"), events.names);
    }
}
