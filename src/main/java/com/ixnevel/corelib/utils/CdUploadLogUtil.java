/*
 * Uploads the app's text log in chunks of up to 5 MB and reports the outcome to
 * CdUploadLogListener as a status code. The public uploadLog checks the network and the file, then
 * claims the isUploading flag so only one run proceeds at a time. Each chunk is zipped into a
 * temporary file, Base64-encoded and posted by the private uploadLog with a sequence number and a
 * task id shared by the whole run. Failed chunks are kept in two parallel lists and retried once;
 * only when none remain is the log truncated and the upload time stored.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.xs.utils.MD5Utils;
import com.xs.utils.NetWorkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CdUploadLogUtil {

    /**
     * Created lazily by getInstance; every caller shares this one object, its isUploading flag and
     * its uploadUrl.
     */
    private static CdUploadLogUtil instance;

    private final String TAG = "CdUploadLogUtil";

    /**
     * Status codes passed first to uploadLogCallback; with UPLOAD_SUCCESS the second argument is
     * the task id, with the others it is a short message.
     */
    private final int NO_NETWORK = 5;

    private final int NO_FILE = 2;

    private final int FILE_NO_DATA = 3;

    private final int IS_UPLOADING = 1;

    /**
     * Raised only by the compareAndSet in uploadLog and lowered in its finally block, so a run
     * that ends in success, failure or exception releases it.
     */
    private final AtomicBoolean isUploading = new AtomicBoolean(false);

    private final int UPLOAD_SUCCESS = 0;

    private final int UPLOAD_FAILED = 4;

    /**
     * Where the chunks are posted; the host app or a test points it at another log server.
     */
    private String uploadUrl = "https://log.upload-host.example/bus";

    private CdUploadLogUtil() {
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public static CdUploadLogUtil getInstance() {
        synchronized (CdUploadLogUtil.class) {
            if(instance == null) {
                instance = new CdUploadLogUtil();
            }
        }
        return instance;
    }


    /**
     * 上传日志文件
     */
    public void uploadLog(final Context context, final String appId, final String userId, CdUploadLogListener uploadLogListener) {
        //判断网络是否可用
        if (!NetWorkUtil.getInstance().isConnected(context)) {
            // Each check before the flag returns at once with its own status code and leaves the
            // log file as it is.
            uploadLogListener.uploadLogCallback(NO_NETWORK,"Please check the network status");
            Log.e(TAG,"no network");
            return;
        }

        final File file = new File(context.getExternalFilesDir(null)+"/android_k12_log.txt");
        //判断文件是否存在
        if (!file.exists()) {
            uploadLogListener.uploadLogCallback(NO_FILE,"The file is not exists");
            Log.e(TAG,"The file is not exists");
            return;
        }

        if (file.length() <= 0) {
            uploadLogListener.uploadLogCallback(FILE_NO_DATA,"The file'length is zero");
            Log.e(TAG,"The file'length is zero");
            return;
        }

        // The check raises the flag in the same step, so two callers cannot both pass it.
        if (!isUploading.compareAndSet(false, true)) {
            uploadLogListener.uploadLogCallback(IS_UPLOADING,"The file is being uploaded");
            Log.e(TAG,"The file is being uploaded");
            return;
        }

        // Parallel lists of chunks still failing: entry k of listRecord is the Base64 body whose
        // sequence number is entry k of listSeq.
        final List<String> listRecord = new ArrayList<>();
        final List<Integer> listSeq = new ArrayList<>();
        // Epoch seconds; the same value goes into every chunk's t parameter and into task_id, so
        // all chunks of one run share one task id.
        String time =  String.valueOf(new Date().getTime() / 1000);
        String task_id = MD5Utils.getStrMD5(time + appId + userId);
        final File zipFile = new File(context.getExternalFilesDir(null)+"/"+"k12log_temp_file.zip");

        FileInputStream in = null;
        try {
            //FileInputStream读取后的数据放到size个byte
            in = new FileInputStream(file);
            // 5 * 1024 * 1024 = 5,242,880 bytes per read; a 12 MiB file read in full buffers
            // becomes chunks 1, 2 and 3 of 5, 5 and 2 MiB.
            int size = 5 * 1024 * 1024;
            byte[] buffer = new byte[size];
            int i = in.read(buffer);
            int j = 1;
            while (i != -1) {
                //写入压缩文件，压缩日志文件buffer，大小为i
                FileOutputStream fos = new FileOutputStream(zipFile, false);
                ZipOutputStream zos = new ZipOutputStream(fos);
                zos.putNextEntry(new ZipEntry(file.getName()));
                Log.e(TAG,"index: " + j);
                Log.e(TAG,"compress file start");
                zos.write(buffer, 0, i);
                Log.e(TAG,"compress file end");
                zos.flush();
                // Closing the zip stream writes its central directory; the file must be complete
                // before getBase64Str reads it back.
                zos.close();
                fos.flush();
                fos.close();
                //上传压缩文件,上传第一次上传
                uploadLog(getBase64Str(zipFile), appId, userId, time, j, task_id,true, listRecord, listSeq);
                j++;
                i = in.read(buffer);
            }
            //如果列表不为空，重传
            int size1 = listRecord.size();
            int size2 = listSeq.size();
            if(size1 !=0 || size2 != 0){
                //判断两个个list个数是否一致，不一致不处理
                if(size1 == size2){
                    // The retry below removes successful chunks from listRecord and listSeq, so it
                    // walks these copies to keep its indexes stable.
                    List<String> tempListR = new ArrayList<>();
                    List<Integer> tempListS = new ArrayList<>();
                    tempListR.addAll(listRecord);
                    tempListS.addAll(listSeq);
                    for(int k =0; k < tempListR.size(); k++){
                        //重传
                        uploadLog(tempListR.get(k), appId, userId, time, tempListS.get(k), task_id, false, listRecord,listSeq);
                    }
                    // Anything left after the retry means at least one chunk never arrived; the
                    // log is kept so a later call sends all of it again.
                    if(listRecord.size() != 0 && listSeq.size() != 0){
                        uploadLogListener.uploadLogCallback(UPLOAD_FAILED,"Log upload fail");
                    }else{
                        //清空文件
                        clearTxt(file);
                        uploadLogListener.uploadLogCallback(UPLOAD_SUCCESS,task_id);
                        SPUtils.getInstance(context).putLong("time_k12log_upload",new Date().getTime());
                    }
                }else{
                    uploadLogListener.uploadLogCallback(UPLOAD_FAILED,"Log upload fail");
                }
            }else{
                //清空文件
                clearTxt(file);
                uploadLogListener.uploadLogCallback(UPLOAD_SUCCESS,task_id);
                //上传成功，设置上传时间
                SPUtils.getInstance(context).putLong("time_k12log_upload",new Date().getTime());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // An I/O error while reading or zipping ends the run as failed; chunks already posted
            // stay posted and the log is not cleared.
            uploadLogListener.uploadLogCallback(UPLOAD_FAILED,"Log upload fail");
        } catch (IOException e) {
            e.printStackTrace();
            uploadLogListener.uploadLogCallback(UPLOAD_FAILED,"Log upload fail");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The temp zip is removed and the flag cleared even when the stream did not open or close.
            zipFile.delete();
            isUploading.set(false);
        }
    }



    /**
     * Sends one chunk. On the first attempt a failure is recorded in the lists; on the retry a
     * success removes the chunk from the lists.
     */
    private void uploadLog(String base64Str, String appId, String userId, String time,
                                  int sequence, String task_id, boolean isFirstAttempt, List<String> listRecord,List<Integer> listSeq) {
        Log.e(TAG,"upload log start");
        try {
            // The %1s to %4s specifiers are minimum widths, not argument indexes, so appId,
            // userId, time and task_id fill them in order; sequence is concatenated directly.
            String url = String.format(uploadUrl + "?eid=12000&est=12000&applicationId=%1s&uid=%2s&t=%3s&device_type=android&seq=" + sequence +"&task_id=%4s", appId, userId, time, task_id);
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Two seconds to connect and five to read; a timeout lands in the catch and counts as
            // a failed attempt.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");
            // 设置通用的请求属性
            conn.setRequestProperty("ser-Agent", "Fiddler");

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The body is the Base64 text itself with no form encoding; being ASCII, it is
            // unaffected by the writer's default charset.
            PrintWriter pw = new PrintWriter(conn.getOutputStream());
            pw.print(base64Str);
            pw.flush();
            pw.close();

            int responseCode = conn.getResponseCode();
            // Only HTTP 200 from the requested URL counts; HttpURLConnection follows redirects by
            // default and getURL then reports the new address, so a redirected reply is treated as
            // failure.
            if (responseCode == HttpURLConnection.HTTP_OK && u.toString().equals(conn.getURL().toString())) {
                Log.e(TAG,"upload success");
                //处理失败后重传意外
                if(!isFirstAttempt){
                    // remove(Object) drops the first equal entry; Integer.valueOf selects that
                    // overload for listSeq instead of remove(int), which would remove by position.
                    listRecord.remove(base64Str);
                    listSeq.remove(Integer.valueOf(sequence));
                }
            } else {
                if(isFirstAttempt) {
                    Log.e(TAG,"upload failed");
                    listRecord.add(base64Str);
                    listSeq.add(Integer.valueOf(sequence));
                }else {
                    Log.e(TAG,"upload retransmission failure");
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"happen  exception ");
            e.printStackTrace();
            if(isFirstAttempt) {
                Log.e(TAG,"upload failed by exception");
                listRecord.add(base64Str);
                listSeq.add(Integer.valueOf(sequence));
            }else {
                Log.e(TAG,"upload retransmission failure by exception");
            }
        }
    }

    private String getBase64Str(File file) {
        Log.e(TAG,"get base64 for zip");
        FileInputStream is;
        byte[] buffer;
        String resultStr = "";
        try {
            is = new FileInputStream(file);
            // The whole zip is read into one array sized by its length, and NO_WRAP keeps the
            // Base64 on one line at 4 characters per 3 bytes; any exception yields an empty
            // string.
            int length = (int) file.length();
            buffer = new byte[length];
            is.read(buffer);
            is.close();
            //用Android的工具类编码
            resultStr = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 清空文件内容
     */
    public void clearTxt(File file){
        if(file!=null) {
            if(file.exists()){
                try {
                    RandomAccessFile raFile = new RandomAccessFile(file,"rw");
                    // Truncating keeps the file in place at length zero, so the next uploadLog
                    // reports FILE_NO_DATA until new entries are written.
                    raFile.getChannel().truncate(0);
                    raFile.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
