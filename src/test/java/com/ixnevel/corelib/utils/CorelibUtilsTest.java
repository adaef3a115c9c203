/*
 * Checks the corelib utilities under Robolectric: log upload against a local server and a closed
 * port, the error log's format, toasts, MD5 forms, time formatting and AES. The upload tests share
 * one listener that stores the last code and message in callback, so each assertion reads the
 * outcome of the call just before it. The log file sits in the app's external files dir, where the
 * upload tests write it and errorLogPrint appends to it. Each upload test reaches the uploader
 * through getInstance and sets its URL before uploading.
 */
package com.ixnevel.corelib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.TextView;

import com.galnerex.core.config.CoreConfigs;
import com.ixnevel.corelib.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logserver.LogServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CorelibUtilsTest {

    private Application app;
    private File log;
    /**
     * Index 0 holds the code and index 1 the message, both overwritten by each upload.
     */
    private final Object[] callback = new Object[2];
    private final CdUploadLogListener listener = (code, msg) -> {
        callback[0] = code;
        callback[1] = msg;
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreConfigs.getInstance().init(app);
        log = new File(app.getExternalFilesDir(null), "android_k12_log.txt");
    }

    private void upload() {
        CdUploadLogUtil.getInstance().uploadLog(app, "app1", "user1", listener);
    }

    @Test
    public void uploadsTheLogInChunksAndEmptiesIt() throws Exception {
        // Port 0 lets the server pick a free port.
        LogServer server = new LogServer(0, null);
        server.start();
        try {
            CdUploadLogUtil.getInstance().setUploadUrl(server.url());
            // Builds 6 MiB where each byte depends on both its position and its MiB index; for
            // example, byte 0 is 'a' and byte 1048576 is 'f' (4 from i % 7 plus 1 for the MiB). A
            // chunk sent twice, dropped or out of order therefore changes what the server stores.
            byte[] content = new byte[6 * 1024 * 1024];
            for (int i = 0; i < content.length; i++) {
                content[i] = (byte) ('a' + i % 7 + i / (1024 * 1024));
            }
            Files.write(log.toPath(), content);
            upload();
            // Code 0 on success; the message is passed to server.log to fetch the bytes the server
            // received, and the uploaded log is then emptied.
            assertEquals(0, callback[0]);
            assertArrayEquals(content, server.log((String) callback[1]));
            assertEquals(0, log.length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadErrorPaths() throws Exception {
        // Taking a free port and closing it leaves an upload URL that nothing listens on.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CdUploadLogUtil.getInstance().setUploadUrl("http://127.0.0.1:" + closedPort + "/bus");
        log.delete();
        // A directory at the log path makes the first upload unable to open the log; no code is
        // checked for that call.
        assertTrue(new File(log, "unreadable").mkdirs()); // a log that cannot be opened
        upload();
        Files.delete(new File(log, "unreadable").toPath());
        log.delete();
        // The assertions expect 2 for a missing log, 3 for an empty one, 4 when sending fails (the
        // 5-byte log is then kept), and 5 with no active network.
        upload();
        assertEquals(2, callback[0]);
        Files.write(log.toPath(), new byte[0]);
        upload();
        assertEquals(3, callback[0]);
        Files.write(log.toPath(), "entry".getBytes());
        upload();
        assertEquals(4, callback[0]);
        assertEquals(5, log.length());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        upload();
        assertEquals(5, callback[0]);
    }

    @Test
    public void secondUploadWhileOneRunsIsRefused() throws Exception {
        CdUploadLogUtil.getInstance().setUploadUrl("http://127.0.0.1:1/bus");
        Files.write(log.toPath(), "entry".getBytes());
        CountDownLatch firstWaits = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        // The wrapped context's second getExternalFilesDir call parks the first upload thread
        // until the main thread's upload has finished, so the two uploads overlap at that point.
        Context first = new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                if (calls.incrementAndGet() == 2) { // past the checks, before the upload
                    firstWaits.countDown();
                    try {
                        secondDone.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.getExternalFilesDir(type);
            }
        };
        Thread thread = new Thread(() -> CdUploadLogUtil.getInstance().uploadLog(first, "app1", "user1", (c, m) -> { }));
        thread.start();
        // Waits until the first upload is parked; the 5 s limits keep a failure from hanging the
        // test.
        assertTrue(firstWaits.await(5, TimeUnit.SECONDS));
        upload();
        secondDone.countDown();
        thread.join();
        // The overlapping upload is refused with code 1; the first thread's listener ignores its
        // own outcome.
        assertEquals(1, callback[0]);
    }

    @Test
    public void errorLogPrintAppendsEntries() throws Exception {
        LogUtils.errorLogPrint("tagA", "hello");
        LogUtils.errorLogPrint("tagB", "world");
        // Each entry starts with CRLF and a timestamp with one to three millisecond digits,
        // followed by tab-separated fields. Because matches must cover the whole file, the two
        // entries must appear in call order with nothing before, between or after them.
        String entry = "\r\n\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{1,3}\t\\(2\\)\ttag:";
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches(entry + "tagA\tdata:hello" + entry + "tagB\tdata:world"));
    }

    @Test
    public void toasts() {
        // showShort puts its text on a plain toast, while the centre and warning toasts carry
        // theirs in the id_tv_toast view, so those texts are read from the view.
        ToastUtils.showShort("plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        ToastUtils.showCenterToast(R.string.ssound_txt_common_ok);
        assertEquals("确定", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_tv_toast))
                .getText().toString());
        ToastUtils.showWarnToast("warn");
        assertEquals("warn", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_tv_toast))
                .getText().toString());
    }

    @Test
    public void md5Forms() {
        // The same digest appears as uppercase hex, as lowercase hex, and as lowercase hex without
        // the leading zero.
        assertEquals("0CC175B9C0F1B6A831C399E269772661", MD5Tools.MD5("a"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Tools.toMd5("a"));
        assertEquals("cc175b9c0f1b6a831c399e269772661", MD5Tools.getMD5Str("a"));
    }

    @Test
    public void timeRules() {
        // Today, yesterday and the day before get relative labels; other dates come back
        // unchanged.
        assertEquals("今天", TimeUtil.getCustomStr(TimeUtil.getTodayData()));
        assertEquals("昨天", TimeUtil.getCustomStr(TimeUtil.getYesData()));
        assertEquals("前天", TimeUtil.getCustomStr(TimeUtil.getBeforeYesData()));
        assertEquals("2001-01-01", TimeUtil.getCustomStr("2001-01-01"));
        // getMillis gives local midnight; Calendar months are zero-based, so the argument 1 is the
        // second month.
        assertEquals(new GregorianCalendar(2026, 1, 3).getTimeInMillis(), TimeUtil.getMillis("2026-02-03"));

        // 3725 s is 1 h, 2 min and 5 s; for 125.7 the fraction is dropped, and below an hour the
        // hours field is left out.
        assertEquals("01:02:05", TimeUtil.timeFormat(3725));
        assertEquals("02:05", TimeUtil.timeFormat(125.7));
        assertEquals("123", TimeUtil.formatPlayTime(123));
        // getFormatTime1 keeps month, day, hour and minute, and returns text it cannot parse as it
        // is.
        assertEquals("12-20 18:30", TimeUtil.getFormatTime1("2026-12-20 18:30:59"));
        assertEquals("soon", TimeUtil.getFormatTime1("soon"));

        // True only when the first time is strictly later; equal times and unparseable text give
        // false.
        assertTrue(TimeUtil.twoTimeCompress("2026-01-02 00:00:00", "2026-01-01 23:59:59"));
        assertFalse(TimeUtil.twoTimeCompress("2026-01-01 00:00:00", "2026-01-01 00:00:00"));
        assertFalse(TimeUtil.twoTimeCompress("2026-01-01 00:00:00", "2026-01-02 00:00:00"));
        assertFalse(TimeUtil.twoTimeCompress("bad", "2026-01-02 00:00:00"));
        // True for a time in the past, false for a far-future time or for unparseable text.
        assertTrue(TimeUtil.dateTimeCompress("2000-01-01 00:00:00"));
        assertFalse(TimeUtil.dateTimeCompress("2999-01-01 00:00:00"));
        assertFalse(TimeUtil.dateTimeCompress("bad"));
        // 36 h counts as one whole day with the fraction truncated, and the sign follows the
        // argument order.
        assertEquals(1, TimeUtil.differentDaysByMillisecond(0L, 36 * 3600 * 1000L));
        assertEquals(-1, TimeUtil.differentDaysByMillisecond(36 * 3600 * 1000L, 0L));
    }

    private static byte[] decrypt(String mode, String encrypted) throws Exception {
        // Decrypts with only the first 16 characters of the test key, so passing assertions show
        // the helpers ignore the rest of the key.
        Cipher cipher = Cipher.getInstance(mode);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new IvParameterSpec("kjhgbnu876tys675".getBytes()));
        return cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
    }

    @Test
    public void aesForms() throws Exception {
        String key = "0123456789abcdefIGNORED";
        assertEquals("hello", new String(decrypt("AES/CBC/PKCS5Padding", XSAESUtils.encrypt_AES(key, "hello"))));
        // With PKCS5 padding, 15 bytes of plaintext become one 16-byte block.
        assertEquals(16, Base64.decode(XSAESUtils.encrypt_AES(key, "0123456789abcde"), Base64.DEFAULT).length);
        // encryptAES pads with zero bytes instead: 17 bytes fill two blocks with 15 trailing
        // zeros, and exactly 16 bytes get no extra block.
        byte[] padded = decrypt("AES/CBC/NoPadding", XSAESUtils.encryptAES(key, "0123456789abcdefg"));
        assertEquals(32, padded.length);
        assertEquals("0123456789abcdefg", new String(padded, 0, 17));
        assertArrayEquals(new byte[15], Arrays.copyOfRange(padded, 17, 32));
        assertEquals(16, decrypt("AES/CBC/NoPadding", XSAESUtils.encryptAES(key, "0123456789abcdef")).length);
    }
}
