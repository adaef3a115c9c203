package com.xs;

import org.json.JSONObject;

/**
 * Stand-in for the speech-evaluation SDK's engine base (see README, "Stand-ins"): the listener
 * interfaces that the engine calls.
 */
public abstract class BaseSingEngine {

    public interface EvalReturnTokenIdCallback {
        void onGetEvalTokenId(String tokenId);
    }

    public interface OnRestartListener {
        void onStartChangeUrl();

        void onEndChangeUrl();
    }

    public interface ResultListener {
        void onBegin();

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordingBuffer(byte[] data, int len);

        void onRecordLengthOut();

        void onReady();

        void onPlayCompeleted();

        void onRecordStop();

        @Deprecated
        void onEnd(int code, String msg);

        void onResult(JSONObject json);
    }
}
