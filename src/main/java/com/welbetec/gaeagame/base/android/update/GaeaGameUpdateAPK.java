/*
 * Checks whether the configured latest version is newer than the installed version code and, if
 * so, prompts the user to update either through the Play Store or by downloading the APK in the
 * app. The constructor snapshots the update settings from GaeaConfig; showUpdate compares versions
 * and shows the prompt, whose buttons lead to the store, to showDownloadDialog or to cancelUpdate.
 * Downloads run in HJDownloadApkThread on a background thread, which posts progress, error and
 * completion messages to a main-looper Handler that updates the progress dialog, re-shows the
 * prompt or calls installApk. Flows that end without installing report to OnHJUpdateAPKListener.
 */
package com.welbetec.gaeagame.base.android.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaeaGameUpdateAPK {
    private final static String TAG = "GaeaGameUpdateAPK";
    private Context context;
    private boolean isForceUpdate;
    private String updateURL;
    /**
     * Static, so every instance shares it: set to true when the prompt is shown and back to false
     * only when the user cancels.
     */
    public static boolean isNeedUpdate = false;
    /* 进度条与通知ui刷新的handler和msg常量 */
    public static final int REFRESH_DOWNLOAD_PROGRESS = 1009;
    public static final int UPDATE_DOWNLOAD_FINISH = 1008;
    public static final int UPDATE_DOWNLOAD_ERROR = 1013;

    private ProgressDialog mDownloadDialog;
    String latestVersion;
    String clientVersion;
    String updateChannel;
    public static final String UPDATE_GOOGLEPLAY = "update_googleplay";
    public static final String UPDATE_ONESTORE = "update_onestore";
    public static final String UPDATE_MYCARD = "update_mycard";
    public static final String UPDATE_GAEA = "update_gaea";
    /**
     * Segment maps keyed by position, which isNeedUpdate fills with each version's numeric parts
     * padded with zeros.
     */
    HashMap<Integer, Integer> map_latest_version = new HashMap<Integer, Integer>();
    HashMap<Integer, Integer> map_ClientVersion = new HashMap<Integer, Integer>();
    String message;
    private HJDownloadApkThread mHjDownloadApkThread;
    private OnHJUpdateAPKListener updateAPKListener;

    public GaeaGameUpdateAPK(Context context, OnHJUpdateAPKListener updateAPKListener) {
        super();
        this.context = context;
        // Any forced_update value other than "0" makes the update mandatory, which removes the
        // prompt's cancel button.
        this.isForceUpdate = !GaeaConfig.forced_update.equals("0");
        this.updateURL = GaeaConfig.down_url;
        this.latestVersion = GaeaConfig.latest_version;
        this.updateChannel = GaeaConfig.updateChannel;
        this.updateAPKListener = updateAPKListener;
        // The installed version code as a string, so it goes through the same parsing as the
        // configured latest version.
        clientVersion = GaeaGameUtil.getVersionCode(context) + "";
        // The prompt text is the new-version string plus a channel-specific suffix; showRedownload
        // later replaces the whole text with the failure string.
        message = GaeaGameStringUtil.resIdtoString(context, "new_version");
        GaeaLog.i(TAG, "updateChannel: " + updateChannel);
        if (UPDATE_GOOGLEPLAY.equals(updateChannel)) {
            message += GaeaGameStringUtil.resIdtoString(context, "update_game_at_appstore");
        } else {
            message += GaeaGameStringUtil.resIdtoString(context, "update_game");
        }
    }

    /**
     * Returns true only when latest_version_s is strictly newer than clientVersion and a context
     * is present. Null, empty or letter-containing versions give false. Two plain integers are
     * compared directly. Otherwise both versions are split on dots into segment maps padded with
     * zeros, and the first 10 segments are compared left to right until one differs. For example,
     * "1.2.10" against "1.2.9" matches on 1 and 2, then 10 > 9 gives true; "2" against "1.9" gives
     * true at the first segment because 2 > 1.
     */
    private boolean isNeedUpdate(String latest_version_s) {
        /*
         * 弹出对话框前，查询是否需要更新
		 */
        if (null == latest_version_s) {
            return false;
        }
        if (null == clientVersion) {
            return false;
        }
        // A letter anywhere makes the string match, e.g. "1.0b", so such versions never reach the
        // numeric parsing below.
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = pattern.matcher(latest_version_s);
        Matcher m1 = pattern.matcher(clientVersion);
        if (m.matches()) {
            return false;
        }
        if (m1.matches()) {
            return false;
        }
        if (clientVersion.equals("")) {
            return false;
        }
        if (latest_version_s.equals("")) {
            return false;
        }
        int latest_version = 0;
        int ClientVersion = 0;
        if (!latest_version_s.contains(".") && !clientVersion.contains(".")) {
            latest_version = Integer.parseInt(latest_version_s);
            ClientVersion = Integer.parseInt(clientVersion);
            if (latest_version > ClientVersion) {
                if (context != null) {
                    return true;
                }
            }
        } else if (latest_version_s.contains(".") || clientVersion.contains(".")) {
            if (latest_version_s.contains(".")) {
                String latest_version_s_copy = new String(latest_version_s);
                GaeaLog.i(TAG, "latest_version_s:" + latest_version_s_copy);
                String latest_version_split[] = latest_version_s_copy.split("\\.");
                int latest_version_length = latest_version_split.length;
                GaeaLog.i(TAG, "latest_version_length:" + latest_version_length);
                // 不足10段的部分补0
                for (int i = 0; i < latest_version_split.length; i++) {
                    map_latest_version.put(i, Integer.parseInt(latest_version_split[i]));
                    GaeaLog.i(TAG, "map_latest_version_size:" + map_latest_version.size());
                }
                // The loop runs until the map holds 11 entries (keys 0 to 10), so "1.2" gains
                // zeros at keys 2 through 10.
                if (latest_version_length < 10) {
                    for (int j = latest_version_length; map_latest_version.size() <= 10; j++) {
                        map_latest_version.put(j, 0);
                    }
                }
            } else {
                // A dot-free version here means the other side has dots; it becomes segment 0
                // followed by zeros so both maps line up.
                map_latest_version.put(0, Integer.parseInt(latest_version_s));
                for (int i = 0; map_latest_version.size() <= 10; i++) {
                    map_latest_version.put(i + 1, 0);
                }
            }
            if (clientVersion.contains(".")) {
                String clientVersionCopyVersion = new String(clientVersion);
                String ClientVersion_split[] = clientVersionCopyVersion.split("\\.");
                int client_version_length = ClientVersion_split.length;
                for (int i = 0; i < ClientVersion_split.length; i++) {
                    map_ClientVersion.put(i, Integer.parseInt(ClientVersion_split[i]));
                }
                // 不足10段的部分补0
                if (client_version_length < 10) {
                    for (int j = client_version_length; map_ClientVersion.size() <= 10; j++) {
                        map_ClientVersion.put(j, 0);
                    }
                }
            } else {
                map_ClientVersion.put(0, Integer.parseInt(clientVersion));
                for (int i = 0; map_ClientVersion.size() <= 10; i++) {
                    map_ClientVersion.put(i + 1, 0);
                }
            }
            // 逐段进行版本比较
            for (int i = 0; i < 10; i++) {
                int latest_level = map_latest_version.get(i);
                int client_level_s = map_ClientVersion.get(i);
                GaeaLog.i(TAG, latest_level + "");
                GaeaLog.i(TAG, client_level_s + "");
                if (latest_level > client_level_s) {
                    if (context != null) {
                        return true;
                    }
                }
                if (latest_level < client_level_s) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 显示更新程序
     */
    public void showUpdate() {
        // The prompt can't be dismissed by back or outside taps; its OK button sends Google Play
        // channel users to the store and every other channel, MyCard included, to the in-app
        // download.
        if (isNeedUpdate(latestVersion)) {
            isNeedUpdate = true;
            // 构造对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "update_alert"))
                    .setMessage(message)
                    .setIcon(
                            GaeaGameRhelperUtil.getDrawableResIDByName(context,
                                    "com_gaeagame_gaea_icon")).setCancelable(false)
                    .setPositiveButton(
                            GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_ok"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (UPDATE_GOOGLEPLAY.equals(updateChannel)) {
                                        updateByMarket("com.android.vending");
                                    } else if (UPDATE_MYCARD.equals(updateChannel)) {
                                        showDownloadDialog();
                                    } else {
                                        showDownloadDialog();
                                    }
                                }
                            });
            // A cancel button exists only for optional updates; choosing it reports true to the
            // listener and then hands control back to the login center.
            if (!isForceUpdate) {
                builder.setNegativeButton(
                        GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                updateAPKListener.updateAPKFinish(true);
                                cancelUpdate();
                            }
                        });
            }
            builder.show();
        } else {
            // No update is needed, so the listener gets true at once and no dialog is shown.
            updateAPKListener.updateAPKFinish(true);
        }
    }

    /**
     * Reaches the login class by name through reflection, calls its static getInstance, reads its
     * private iGaeaLoginCenterListener field and passes that listener with this context to
     * showGaeaLoginCenter. Any exception, such as a class or method that can't be found, is only
     * logged.
     */
    private void cancelUpdate() {
        isNeedUpdate = false;
        try {
            Class<?> clazz = Class.forName("com.welbetec.gaeagame.login.GaeaGameLogin");
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            Object login = getInstance.invoke(null);
            Field listenerField = clazz.getDeclaredField("iGaeaLoginCenterListener");
            listenerField.setAccessible(true);
            Object listener = listenerField.get(login);
            Method showLoginCenter = clazz.getDeclaredMethod("showGaeaLoginCenter", Context.class, IGaeaLoginCenterListener.class);
            showLoginCenter.invoke(login, context, listener);
        } catch (Exception e1) {
            GaeaLog.i(TAG, e1.toString());
        }
    }

    /**
     * Opens this app's store page in the given store package when that package is installed;
     * otherwise it reports false and shows a toast. Either way showUpdate runs again, so the
     * prompt comes back while the version check still holds.
     */
    private void updateByMarket(String packageName) {
        // 引导用户到应用商店
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            boolean checkApkExist = GaeaGameUtil.checkApkExist(context, packageName);
            if (checkApkExist) {
                intent.setPackage(packageName);
                // FLAG_ACTIVITY_NEW_TASK lets the store activity start even when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                updateAPKListener.updateAPKFinish(false);
                Toast.makeText(context, "Please install GooglePlay", Toast.LENGTH_SHORT).show();
                GaeaLog.e(TAG, "应用商店未安装");
            }
            showUpdate();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then starts the download thread. Progress values are
     * percentages, which fit ProgressDialog's default maximum of 100.
     */
    protected void showDownloadDialog() {
        mDownloadDialog = new ProgressDialog(context);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context,
                "update_downloading"));
        mDownloadDialog.setIcon(GaeaGameRhelperUtil.getDrawableResIDByName(context,
                "ic_dialog_info"));
        mDownloadDialog.setIndeterminate(false);
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setProgress(0);

        mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mHjDownloadApkThread) {
                            mHjDownloadApkThread.stop();
                        }
                        updateAPKListener.updateAPKFinish(true);
                        showUpdate();
                    }
                });
        // show dialog
        mDownloadDialog.show();

        // The Handler is bound to the main looper, so messages posted by the background thread are
        // handled on the UI thread, where the dialog may be touched.
        mHjDownloadApkThread = new HJDownloadApkThread(updateURL, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_DOWNLOAD_PROGRESS:
                        // show download progress
                        refreshDownloadDialog(msg.getData());
                        break;
                    case UPDATE_DOWNLOAD_ERROR:
                        showRedownload();
                        break;
                    case UPDATE_DOWNLOAD_FINISH:
                        // download finished
                        installApk(msg.getData());
                        break;
                    default:
                        break;
                }
            }

        });
        new Thread(mHjDownloadApkThread).start();
    }

    /**
     * Acts only while the progress dialog is showing. It swaps the prompt text for the failure
     * string and shows the prompt again so the user can retry, and a retry resumes from the part
     * file when that file is still fresh.
     */
    protected void showRedownload() {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
            message = GaeaGameStringUtil.resIdtoString(context, "update_fail");
            showUpdate();
        }
    }

    /**
     * Closes the progress dialog, renames the downloaded part file to an .apk, hands it to the
     * package installer and then ends the process. A missing or empty path, or a file that no
     * longer exists, reports false to the listener instead.
     */
    protected void installApk(Bundle bundle) {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
        mDownloadDialog = null;
        String filePath = bundle.getString("filePath");
        GaeaLog.d(TAG, "installApk:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            updateAPKListener.updateAPKFinish(false);
            return;
        }
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            updateAPKListener.updateAPKFinish(false);
            return;
        }
        // Keeps the text before the first dot of the path and appends .apk, e.g.
        // "/storage/emulated/0/download/abc.apkpart" becomes
        // "/storage/emulated/0/download/abc.apk". An older file at that name is deleted first so
        // the rename can take its place.
        filePath = filePath.split("\\.")[0] + ".apk";
        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        apkfile.renameTo(apkFile);
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            GaeaLog.i(TAG, context.getPackageName() + ".fileprovider");
            GaeaLog.i(TAG, apkFile.getAbsolutePath());
            contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);

        } else {
            contentUri = Uri.parse("file://" + apkFile.toString());
            Uri.fromFile(apkFile);
        }
        i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(i);
        // Ends the process right after the installer is launched.
        System.exit(0);

    }

    /**
     * A progress of 0 is ignored, and so is any update that arrives after the dialog has been
     * dismissed.
     */
    protected void refreshDownloadDialog(Bundle bundle) {
        int doneSize = bundle.getInt("progress");
        if (doneSize > 0 && mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.setProgress(doneSize);
        }
    }

    /**
     * 下载apk的线程
     */
    class HJDownloadApkThread implements Runnable {
        /**
         * Replaced by the final URL after redirects when the HEAD check runs, so the ranged
         * request goes straight to that URL.
         */
        private String updateURL;
        private Handler mHandler;
        /**
         * Volatile because stop() is called on the UI thread while run() reads it on the worker
         * thread; the loop checks it after each write.
         */
        private volatile boolean cancelUpdate = false;

        public HJDownloadApkThread(String downloadURL, Handler handle) {
            this.mHandler = handle;
            this.updateURL = downloadURL;
        }

        public void stop() {
            cancelUpdate = true;
        }

        /**
         * Downloads updateURL into a part file in the external download directory, resuming an
         * existing part when the server honours ranges, and posts progress, error and completion
         * messages to mHandler.
         */
        @Override
        public void run() {
            try {
                // When external storage isn't mounted, the run ends without sending any message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String saveDir = Environment.getExternalStorageDirectory() + "/download";
                    File dir = new File(saveDir);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(updateURL)
                            .openConnection();
                    // 处理文件名，确保一个url只会创建一个文件，方便断点续传下载
                    String saveFileName = MD5Util.MD5(updateURL) + ".apkpart";
                    File apkFile = new File(saveDir, saveFileName);

                    long apkLength = 0L;
                    GaeaLog.d(TAG, apkFile.getPath());
                    // A part file is reused for 24 hours (86,400,000 ms after its last
                    // modification); an older one is deleted and the download starts over.
                    if (apkFile.exists()) {
                        // 缓存文件24小时内有效
                        if (apkFile.lastModified() + 86400*1000 > System.currentTimeMillis()) {
                            // A HEAD request reads the full size and the post-redirect URL without
                            // transferring the body.
                            conn.setRequestMethod("HEAD");
                            conn.setInstanceFollowRedirects(true);
                            conn.setConnectTimeout(15000);
                            conn.setReadTimeout(15000);
                            int responseCode = conn.getResponseCode();
                            GaeaLog.d(TAG, "http code:" + responseCode);
                            // getResponseCode returns -1 when the response isn't valid HTTP.
                            if (responseCode < 0) {
                                mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                                return;
                            }
                            updateURL = conn.getURL().toString();
                            GaeaLog.d(TAG, "redirect to:" + updateURL);
                            int contentLength = conn.getContentLength();
                            GaeaLog.d(TAG, "apkLength:" + contentLength);

                            apkLength = apkFile.length();
                            GaeaLog.d(TAG, "apk part size:" + apkLength);
                            conn.disconnect();

                        // A part that is already as long as the full content counts as complete
                        // and goes to installApk with no further request.
                        if (apkLength == contentLength) {
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", apkFile.getPath());
                            Message msg = new Message();
                            msg.what = UPDATE_DOWNLOAD_FINISH;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            return;
                        }
                        // Requests only the missing tail; a 1,000,000-byte part asks for
                        // "bytes=1000000-".
                        String downloadApkFrag = "bytes=" + apkLength + "-";
                        conn = (HttpURLConnection) new URL(updateURL).openConnection();
                        conn.setRequestProperty("Range", downloadApkFrag);
                    }else {
                            GaeaLog.d(TAG, "apk part is too old:" + new Date(apkFile.lastModified()).toString());
                            //缓存文件太旧，删除，重新下载
                            apkFile.delete();
                            apkLength = 0l;
                        }
                    }
                    // Reached with either the original connection (no part file, or a stale one
                    // that was deleted) or the new ranged connection.
                    conn.setInstanceFollowRedirects(true);
                    // 设置连接超时时间
                    conn.setConnectTimeout(15000);
                    // 设置读取超时时间
                    conn.setReadTimeout(15000);
                    int responseCode = conn.getResponseCode();
                    GaeaLog.d(TAG, "http code:" + responseCode);
                    if (responseCode < 0) {
                        mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                        return;
                    }

                    String contentR = conn.getHeaderField("Content-Range");
                    GaeaLog.d(TAG, "Content-Range:" + contentR);
                    // A resumed request without Content-Range means the server ignored Range and
                    // sent the whole file, so appending it would corrupt the part. The part is
                    // deleted and an error posted, and a retry downloads from scratch.
                    if (apkLength > 0 && contentR == null) {
                        // 不支持RANGE，需要重新下载apk
                        GaeaLog.d(TAG, "not support Content-Range:" + updateURL);
                        apkFile.delete();
                        mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                        return;
                    }
                    long apkSize = 0L;
                    apkSize = conn.getContentLength();
                    GaeaLog.d(TAG, "apk size:" + apkSize);
                    // The content length covers only this response, so the existing part length is
                    // added; a 1,000,000-byte part with 4,000,000 bytes remaining gives apkSize
                    // 5,000,000.
                    apkSize += apkLength;

                    InputStream is = conn.getInputStream();
                    long doneSize = apkLength;
                    // Opened in append mode so new bytes follow the existing part.
                    FileOutputStream fos = new FileOutputStream(apkFile, true);
                    int length;
                    int lastProgress = 0;
                    int progress = 0;
                    byte[] buffer = new byte[65536];
                    do {
                        length = is.read(buffer);
                        if (length > 0) {
                            doneSize += length;
                        } else {
                            doneSize += 0;
                        }
                        // Integer percentage of doneSize over apkSize, e.g. 2,500,000 of 5,000,000
                        // gives 50. A message is posted only when the percentage rises, so roughly
                        // 100 progress messages at most.
                        progress = (int) ((float) doneSize / apkSize * 100);
                        if (progress > lastProgress) {
                            lastProgress = progress;

                            Bundle bundle = new Bundle();
                            bundle.putInt("progress", progress);
                            Message msg = new Message();
                            msg.what = REFRESH_DOWNLOAD_PROGRESS;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                        // read returns -1 at end of stream. The total is then checked against
                        // apkSize when that size is known (positive), and a mismatch posts an
                        // error instead of completion.
                        if (length <= 0) {
                            // download ended
                            fos.close();
                            is.close();
                            GaeaLog.d(TAG, "download size:" + doneSize);
                            if (apkSize > 0 && doneSize != apkSize) {
                                mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                                break;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", apkFile.getPath());
                            Message msg = new Message();
                            msg.what = UPDATE_DOWNLOAD_FINISH;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            break;
                        }
                        // The write comes after the end check because length is -1 at end of
                        // stream.
                        fos.write(buffer, 0, length);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                    conn.disconnect();

                }
            } catch (Exception e) {
                // Any network or file exception is logged and posted as a download error, which
                // re-shows the prompt through showRedownload.
                GaeaLog.e(TAG, e.getMessage());
                mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
            }
        }
    }

    /**
     * 检查更新后执行
     */
    public interface OnHJUpdateAPKListener {
        /**
         * @param finish 更新状态
         */
        public void updateAPKFinish(boolean finish);
    }

}
