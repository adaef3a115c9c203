package com.ixnevel.corelib.utils;

public interface CdUploadLogListener {

    /**
     * @param code 0 success (msg is the task_id), 1 uploading, 2 no file, 3 empty file,
     *             4 failed, 5 no network
     */
    void uploadLogCallback(int code, String msg);
}
