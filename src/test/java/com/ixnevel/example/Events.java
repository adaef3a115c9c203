/*
 * Implements the helper's three listener interfaces and records what arrives: callback names in
 * order, evaluation states in a separate list, and the latest result and end objects. Tests
 * compare these public lists directly and call await to block until a named event has come in.
 */
package com.ixnevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.a.f;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Records what XSSoundEngineHelper tells its caller.
 */
public class Events implements XSSoundEngineHelper.XSSoundCallBack, XSSoundEngineHelper.ReEvalNumListener,
        XSSoundEngineHelper.EvalTaskListener {

    public final List<String> names = new ArrayList<>();
    public final List<Integer> states = new ArrayList<>();
    public JSONObject result;
    public f end;

    /** Runs the main looper, its clock keeping up with real time, until the named event came or 5 s passed. */
    public void await(String name) throws InterruptedException {
        // At most 500 rounds, each a real 10 ms sleep plus 10 ms of looper time, giving a 5 s
        // limit.
        for (int i = 0; i < 500 && !names.contains(name); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Override
    public void onEnd(f result) {
        names.add("onEnd");
        end = result;
    }

    @Override
    public void onError(int code, String msg) {
        names.add("onError");
    }

    @Override
    public void onReady() {
        names.add("onReady");
    }

    @Override
    public void onRecordStop() {
        names.add("onRecordStop");
    }

    /**
     * Buffer and volume callbacks are ignored, so the names list holds only the events the tests
     * compare.
     */
    @Override
    public void onRecordingBuffer(byte[] data, int len) {
    }

    @Override
    public void onResult(JSONObject result) {
        names.add("onResult");
        this.result = result;
    }

    @Override
    public void onStartRecord() {
        names.add("onStartRecord");
    }

    @Override
    public void onUpdateVolume(int volume) {
    }

    @Override
    public void reEvalNum(int currentNum, int currentTotal) {
        // The numbers are kept in the name, such as "reEvalNum 1/1", so event sequences compare as
        // plain strings.
        names.add("reEvalNum " + currentNum + "/" + currentTotal);
    }

    @Override
    public void reEvalComplete(String code) {
        names.add("reEvalComplete " + code);
    }

    @Override
    public void onEvalStateChange(int state) {
        states.add(state);
    }
}
