package com.xs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.a.c_2;
import com.a.f;
import com.xs.impl.OnEndCallback;
import com.xs.utils.AiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Stand-in for the speech-evaluation SDK's engine (see README, "Stand-ins"). It has no microphone
 * and no cloud scorer: recording is muted, so start() and stop() write a silent 16 kHz mono WAV as
 * long as the recording lasted, and an evaluation checks the WAV and the request and reports the
 * request, the audio path and the audio's length. Every result is posted to the main looper as
 * long after the call that started it as the audio lasts.
 */
public class SingEngine extends BaseSingEngine {

    /** Recording without the RECORD_AUDIO permission. */
    public static final int ERROR_RECORD_PERMISSION = 60010;

    /** The audio file is missing or not a WAV. */
    public static final int ERROR_NOT_WAV = 60011;

    /** The request has no refText. */
    public static final int ERROR_NO_REF_TEXT = 60012;

    private static final int SAMPLE_RATE = 16000;

    private static final int BYTE_RATE = SAMPLE_RATE * 2;

    private static final int HEADER_SIZE = 44;

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable playbackEnd = () -> this.listener.onPlayCompeleted();

    private c_2 serverType;

    private String serverApi;

    private boolean openVad;

    private boolean recordMute;

    private boolean enableHttpDns;

    private int httpDnsValue;

    private int serverTimeout;

    private JSONObject newCfg;

    private JSONObject startCfg;

    private String wavPath;

    private ResultListener listener;

    private OnEndCallback onEndCallback;

    private EvalReturnTokenIdCallback tokenIdCallback;

    private String recordingToken;

    private long recordStart;

    private SingEngine(Context context) {
        this.context = context;
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    public static String getWavDefaultPath(Context context) {
        return new File(AiUtil.getFilesDir(context), "record.wav").getPath();
    }

    /**
     * Like serverApi, enableHttpDns, httpDnsValue, serverTimeout and newCfg, this value is only
     * stored and nothing in this stub reads it, so no server is contacted.
     */
    public void setServerType(c_2 serverType) {
        this.serverType = serverType;
    }

    public void setOpenVad(boolean openVad, String vadResPath) {
        // vadResPath is ignored and openVad is never read, so this stub detects no voice and never
        // calls onFrontVadTimeOut or onBackVadTimeOut.
        this.openVad = openVad;
    }

    public void setServerAPI(String serverApi) {
        this.serverApi = serverApi;
    }

    /**
     * recordMute is never read: the recording is silent whatever is set here.
     */
    public void setRecordMute(boolean recordMute) {
        this.recordMute = recordMute;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setEnableHttpDns(boolean enableHttpDns) {
        this.enableHttpDns = enableHttpDns;
    }

    public void setHttpDnsValue(int httpDnsValue) {
        this.httpDnsValue = httpDnsValue;
    }

    public void setOnEndCallback(OnEndCallback onEndCallback) {
        this.onEndCallback = onEndCallback;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    public void setEvalReturnTokenIdCallback(EvalReturnTokenIdCallback tokenIdCallback) {
        this.tokenIdCallback = tokenIdCallback;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        return new JSONObject().put("appKey", appKey).put("secretKey", secretKey);
    }

    public void setNewCfg(JSONObject newCfg) {
        this.newCfg = newCfg;
    }

    /**
     * Builds nothing from the init or new configuration; it only posts onReady to the main looper.
     */
    public void createEngine() {
        handler.post(() -> listener.onReady());
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject().put("app", new JSONObject().put("userId", userId)).put("request", request);
    }

    public void setStartCfg(JSONObject startCfg) {
        this.startCfg = startCfg;
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    public String getWavPath() {
        return wavPath;
    }

    public void start() {
        String token = UUID.randomUUID().toString();
        tokenIdCallback.onGetEvalTokenId(token);
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            handler.post(() -> end(token, ERROR_RECORD_PERMISSION, "no record permission"));
            return;
        }
        recordingToken = token;
        recordStart = SystemClock.uptimeMillis();
        // No audio is captured. The WAV holds only zeros: here it is a bare header, and at stop()
        // it is sized to the elapsed uptime. onUpdateVolume and onRecordingBuffer are never
        // called.
        writeSilentWav(0);
        listener.onBegin();
    }

    public void stop() {
        if (recordingToken == null) {
            return;
        }
        String token = recordingToken;
        recordingToken = null;
        writeSilentWav(SystemClock.uptimeMillis() - recordStart);
        listener.onRecordStop();
        evaluate(token, wavPath);
    }

    /**
     * Evaluates the audio file at path with the last start configuration.
     *
     * @return the evaluation's token id
     */
    public String startWithPCMV1(String path) {
        String token = UUID.randomUUID().toString();
        evaluate(token, path);
        return token;
    }

    public void cancelQuietV1() {
        recordingToken = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void cancelNative() {
        handler.removeCallbacksAndMessages(null);
    }

    public void deleteSafe() {
        cancelQuietV1();
    }

    public void playback() {
        // Nothing is played. onPlayCompeleted comes after the WAV's length, or at once when the
        // file is not a WAV, since -1 is clamped to 0.
        handler.postDelayed(playbackEnd, Math.max(0, durationMillis(wavPath)));
    }

    public void stopPlayBack() {
        handler.removeCallbacks(playbackEnd);
    }

    private void evaluate(String token, String path) {
        JSONObject request = startCfg == null ? new JSONObject() : startCfg.optJSONObject("request");
        long duration = durationMillis(path);
        if (duration < 0) {
            handler.post(() -> end(token, ERROR_NOT_WAV, "not a wav file: " + path));
        } else if (TextUtils.isEmpty(request.optString("refText"))) {
            handler.postDelayed(() -> end(token, ERROR_NO_REF_TEXT, "refText is empty"), duration);
        } else {
            handler.postDelayed(() -> {
                try {
                    // The result carries no scores, only the token, the start configuration, the
                    // audio path and the length in seconds.
                    listener.onResult(new JSONObject()
                            .put("request_id", token)
                            .put("params", startCfg)
                            .put("audioUrl", path)
                            .put("result", new JSONObject().put("duration", duration / 1000.0)));
                } catch (JSONException e) {
                    end(token, ERROR_NOT_WAV, e.getMessage());
                }
            }, duration);
        }
    }

    private void end(String token, int code, String message) {
        f result = new f();
        result.a(code);
        result.a(message);
        result.c(token);
        onEndCallback.onEnd(result);
    }

    /**
     * @return the length of the WAV at path in milliseconds, or -1 when it is missing or not a WAV
     */
    private static long durationMillis(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[HEADER_SIZE];
            if (file.length() < HEADER_SIZE) {
                return -1;
            }
            file.readFully(header);
            String riff = new String(header, 0, 4, "US-ASCII");
            String wave = new String(header, 8, 4, "US-ASCII");
            int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16
                    | (header[31] & 0xff) << 24;
            if (!"RIFF".equals(riff) || !"WAVE".equals(wave) || byteRate <= 0) {
                return -1;
            }
            return (file.length() - HEADER_SIZE) * 1000 / byteRate;
        } catch (IOException e) {
            return -1;
        }
    }

    private void writeSilentWav(long millis) {
        int dataSize = (int) (millis * BYTE_RATE / 1000) & ~1;
        try (RandomAccessFile file = new RandomAccessFile(wavPath, "rw")) {
            file.setLength(0);
            file.writeBytes("RIFF");
            file.writeInt(Integer.reverseBytes(36 + dataSize));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            file.writeInt(Integer.reverseBytes(BYTE_RATE));
            file.writeShort(Short.reverseBytes((short) 2));
            file.writeShort(Short.reverseBytes((short) 16));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes(dataSize));
            file.setLength(HEADER_SIZE + dataSize);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
