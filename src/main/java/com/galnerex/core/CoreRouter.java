/*
 * A singleton that opens module pages by building ARouter postcards for fixed paths, with string
 * and boolean extras. openMockExam and openPay use the caller's context and callback. openWriting,
 * openDubbing and openTask pass a null context and a fresh RouterCallback, so their outcomes are
 * only logged. ARouter must already be initialised, which CoreConfigs.init does.
 */
package com.galnerex.core;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.core.callback.RouterCallback;

/**
 * Opens the pages of the other modules through ARouter. A route whose module is not installed is
 * lost, and the callback's onLost is called.
 */
public class CoreRouter {

    public static final String PATH_MOCK_EXAM = "/mockexam/main";
    public static final String PATH_PAY = "/pay/main";
    public static final String PATH_WRITING = "/writing/main";
    public static final String PATH_DUBBING = "/dubbing/main";
    public static final String PATH_TASK = "/task/main";

    /**
     * Created eagerly; the class holds no fields, so the one instance can be shared freely.
     */
    private static final CoreRouter INSTANCE = new CoreRouter();

    private CoreRouter() {
    }

    public static CoreRouter getInstance() {
        return INSTANCE;
    }

    public void openMockExam(Context context, String created, String pagerId, String taskId, String title,
                             boolean isMock, RouterCallback callback) {
        // The extra keys must match the names the target page reads. They also appear in the
        // extras logged by onLost, where the tests look for pagerId and isMock.
        ARouter.getInstance().build(PATH_MOCK_EXAM)
                .withString("created", created)
                .withString("pagerId", pagerId)
                .withString("taskId", taskId)
                .withString("title", title)
                .withBoolean("isMock", isMock)
                .navigation(context, callback);
    }

    public void openPay(Context context, RouterCallback callback) {
        ARouter.getInstance().build(PATH_PAY).navigation(context, callback);
    }

    public void openWriting(String id, String title, String category) {
        ARouter.getInstance().build(PATH_WRITING)
                .withString("id", id)
                .withString("title", title)
                .withString("category", category)
                .navigation(null, new RouterCallback());
    }

    public void openDubbing(String id, String category) {
        ARouter.getInstance().build(PATH_DUBBING)
                .withString("id", id)
                .withString("category", category)
                .navigation(null, new RouterCallback());
    }

    public void openTask(String id) {
        ARouter.getInstance().build(PATH_TASK)
                .withString("id", id)
                .navigation(null, new RouterCallback());
    }
}
