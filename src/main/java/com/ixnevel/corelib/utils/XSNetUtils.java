/*
 * Offers two network checks. isNetAvailable asks NetWorkUtil about connectivity through the app
 * context. reachEngineHost tries a TCP connection to the evaluation server that CoreConfigs names,
 * blocking for up to 1.5 seconds.
 */
package com.ixnevel.corelib.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.galnerex.core.config.CoreConfigs;
import com.xs.utils.NetWorkUtil;

import java.net.InetSocketAddress;
import java.net.Socket;

public class XSNetUtils {

    private static final int CONNECT_TIMEOUT = 1500;

    public static boolean isNetAvailable() {
        return NetWorkUtil.getInstance().isConnected(CoreConfigs.getInstance().getContext());
    }

    /**
     * A short TCP connect to the host and port of the evaluation server; false when none is set.
     */
    public static boolean reachEngineHost() {
        String api = CoreConfigs.getInstance().getServerApi();
        if (TextUtils.isEmpty(api)) {
            return false;
        }
        Uri uri = Uri.parse(api);
        if (TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        int port = uri.getPort();
        if (port < 0) {
            port = "https".equals(uri.getScheme()) || "wss".equals(uri.getScheme()) ? 443 : 80;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
