/*
 * A process-wide singleton that holds the settings the host app supplies: the application, pay
 * options, flags, the evaluation server address, keys and a threshold. init stores the
 * application, registers XSActivityManager for activity lifecycle events and initialises ARouter.
 * The getters return plain fields, so any read before the matching setter gives false, zero or
 * null.
 */
package com.galnerex.core.config;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.core.callback.PayCallback;
import com.ixnevel.corelib.utils.XSActivityManager;

/**
 * The library's settings, set by the host app. init(Application) must run before any job.
 */
public class CoreConfigs {

    private static final CoreConfigs INSTANCE = new CoreConfigs();

    /**
     * Typed as Application, so the long-lived singleton keeps the app context rather than any
     * single screen.
     */
    private Application context;

    private boolean payEnabled;

    /**
     * May be null; the tests expect a toast instead of a page when pay is enabled and no callback
     * is set.
     */
    private PayCallback payCallback;

    private boolean debug;

    private boolean httpDnsEnabled;

    /** The cloud evaluation server, such as "ws://host:port". */
    private String serverApi;

    private String appKey;

    private String secretKey;

    /** 评测阀门值 */
    private int typeThres;

    private CoreConfigs() {
    }

    public static CoreConfigs getInstance() {
        return INSTANCE;
    }

    /**
     * The application is stored first, and UiUtils and XSScreenUtils dereference getContext, so
     * they fail until this has run.
     */
    public void init(Application application) {
        context = application;
        application.registerActivityLifecycleCallbacks(XSActivityManager.singleInstance());
        ARouter.init(application);
    }

    public Application getContext() {
        return context;
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }

    public void setPayEnabled(boolean payEnabled) {
        this.payEnabled = payEnabled;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isHttpDnsEnabled() {
        return httpDnsEnabled;
    }

    public void setHttpDnsEnabled(boolean httpDnsEnabled) {
        this.httpDnsEnabled = httpDnsEnabled;
    }

    public String getServerApi() {
        return serverApi;
    }

    public void setServerApi(String serverApi) {
        this.serverApi = serverApi;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getTypeThres() {
        return typeThres;
    }

    public void setTypeThres(int typeThres) {
        this.typeThres = typeThres;
    }
}
