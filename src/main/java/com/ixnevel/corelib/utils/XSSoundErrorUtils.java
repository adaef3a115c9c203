package com.ixnevel.corelib.utils;

public class XSSoundErrorUtils {

    /** The engine's code for a recording without the RECORD_AUDIO permission. */
    public static final int RECORD_PERMISSION_ERROR = 60010;

    /**
     * @return true, after running the action, for the record-permission error; else false
     */
    public static boolean dealSSoundError(int code, RecordPermissionErrorAction action) {
        if (code != RECORD_PERMISSION_ERROR) {
            return false;
        }
        action.run();
        return true;
    }

    /**
     * Tells the user to allow the microphone.
     */
    public static class RecordPermissionErrorAction {

        public static RecordPermissionErrorAction create() {
            return new RecordPermissionErrorAction();
        }

        public void run() {
            ToastUtils.showShort("请在设置中允许使用麦克风");
        }
    }
}
