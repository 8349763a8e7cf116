/*
 * Shows an optional confirmation dialog, then downloads an update APK to external storage, shows a
 * progress dialog and opens the package installer. download() either starts a SizeTask, which
 * fetches the file size off the main thread and asks the user in a dialog, or goes straight to
 * startDownload(). startDownload() empties the download folder and registers a listener whose
 * callbacks build and update the progress dialog on the UI thread, then calls install() on
 * completion. The singleton keeps the force flag, the task token and the dialog's views as shared
 * fields, so each new download replaces the values that callbacks of earlier downloads also read.
 */
package com.eu.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eu.sdk.download.DownloadManagerPro;
import com.eu.sdk.download.report.DownloadManagerListener;
import com.eu.sdk.ui.MaterialDialog;
import com.eu.sdk.utils.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * apk 下载工具类
 *
 */

public class ApkDownloadSDK {

    private static ApkDownloadSDK instance;
    /**
     * Set on each download() call and read later by the progress dialog's callbacks and button, so
     * the exit-or-cancel choice uses its value at the moment of the event, not at the start of the
     * download.
     */
    private boolean hasForce;
    /**
     * Task id returned by addTask(); the cancel button passes it to pauseDownload() and delete()
     * to stop and remove this task.
     */
    private int token = 0;
    private MaterialDialog mBarDialog;
    /**
     * Stays null until OnDownloadStarted inflates the progress layout; the progress callback
     * checks it for null and skips updates that arrive before then.
     */
    private ProgressBar bar;
    private Button tips_btn_positive;
    /**
     * Folder name under the external storage root; the APK is written as update.apk inside it, see
     * getLocalApkPath().
     */
    private final static String APK_PATH = "eu_download";
    private final static String APK_NAME = "update";
    private TextView update_progress;
    private TextView update_title;

    private ApkDownloadSDK() {
    }

    public static ApkDownloadSDK getInstance() {
        if (instance == null) {
            instance = new ApkDownloadSDK();
        }
        return instance;
    }

    /**
     * apk下载操作
     *
     * @param url
     */
    public void download(Activity context, String url, boolean confirm, boolean force) {
        // With confirm set, SizeTask asks the user first and the download starts only if they
        // agree; otherwise the download starts at once with no dialog. The force flag is stored
        // before either path so later callbacks see it.
        hasForce = force;
        if (confirm) {
            SizeTask task = new SizeTask(context, url, force);
            task.execute();
        } else {
            startDownload(context, url);
        }

    }

    /**
     * Same flow as the four-argument form, but the confirmation dialog shows the given title and
     * version, and a non-empty content replaces the computed size message.
     */
    public void download(Activity context, String url, String title, String content, String version, boolean confirm, boolean force) {
        hasForce = force;
        if (confirm) {
            SizeTask task = new SizeTask(context, url, title, content, version, force);
            task.execute();
        } else {
            startDownload(context, url);
        }
    }

    /**
     * 开始下载
     *
     * @param url
     */
    private void startDownload(final Activity context, final String url) {
        // Empties the download folder first so that install(), which only checks that update.apk
        // exists, cannot pick up a file left by an earlier download; the folder itself is kept.
        String addr = getLocalApkDir();
        File file = new File(addr);
        if (file.exists()) {
            removeDir(file);
        }
        // A new manager is built on every call, including the retry started from install(); the
        // listener below captures this context and url.
        final DownloadManagerPro dm = new DownloadManagerPro(context);
        // Every callback that touches views posts its work with runOnUiThread.
        dm.init(APK_PATH + "/", 1, new DownloadManagerListener() {
            @Override
            public void onDownloadProcess(long taskId, final double percent, long downloadedLength) {
                // Progress arriving before the dialog exists is dropped; percent is cast to int,
                // so 42.7 shows as 42%.
                if (bar != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar.setProgress((int) percent);
                            update_progress.setText((int) percent + "%");
                        }
                    });
                }
            }

            @Override
            public void connectionLost(long taskId) {
                Log.e("EUSDK_Download", "connectionLost");
            }

            @Override
            public void OnDownloadStarted(long taskId) {
                Log.d("EUSDK_Download", "downloadStarted");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views are looked up by name through ResourceHelper, so the layout
                        // progressbar_item must contain these four ids.
                        View v = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.progressbar_item"), null);
                        bar = (ProgressBar) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.number_progress_bar"));
                        tips_btn_positive = (Button) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.tips_btn_positive"));
                        update_progress = (TextView) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.update_progress"));
                        update_title = (TextView) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.update_title"));
                        // A maximum of 100 matches the percent values passed to setProgress().
                        bar.setMax(100);
                        bar.setProgressDrawable(context.getResources().getDrawable(ResourceHelper.getIdentifier(context, "R.drawable.eu_color_progressbar")));
                        mBarDialog = new MaterialDialog(context);
                        // Consumes only the search key; returning false lets every other key get
                        // the dialog's default handling.
                        mBarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return keyCode == KeyEvent.KEYCODE_SEARCH;
                            }
                        });
                        // The single button starts as exit when the update is forced and as cancel
                        // otherwise; OnDownloadCompleted later relabels it to install.
                        if (hasForce) {
                            tips_btn_positive.setText("退出游戏");
                        } else {
                            tips_btn_positive.setText("取消更新");
                        }

                        tips_btn_positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button's label decides its action: after completion it reads
                                // 安装游戏 and reopens the installer, closing the dialog only when the
                                // update is not forced.
                                if (TextUtils.equals("安装游戏", tips_btn_positive.getText().toString())) {
                                    install(context, url);
                                    if (!hasForce) {
                                        mBarDialog.dismiss();
                                    }
                                } else {
                                    // Cancel path: pauses and deletes the task by the stored
                                    // token; when forced it also finishes the SDK's activity and
                                    // ends the process with System.exit(0).
                                    mBarDialog.dismiss();
                                    dm.pauseDownload(token);
                                    dm.delete(token, true);
                                    if (hasForce) {
                                        EUSDK.getInstance().getContext().finish();
                                        System.exit(0);
                                    }

                                }
                            }
                        });
                        mBarDialog.show();
                        mBarDialog.setView(v);
                    }
                });
            }

            @Override
            public void OnDownloadRebuildStart(long taskId) {
                Log.d("EUSDK_Download", "Rebuild Start");
            }

            @Override
            public void OnDownloadRebuildFinished(long taskId) {
                Log.e("EUSDK_Download", "Rebuild Finished");

            }

            @Override
            public void OnDownloadPaused(long taskId) {
                Log.d("EUSDK_Download", "Download Paused");
            }

            @Override
            public void OnDownloadFinished(long taskId) {
                Log.d("EUSDK_Download", "Download Finished");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the bar to 100% whatever the last progress value was.
                        bar.setProgress(100);
                        update_progress.setText(100 + "%");
                    }
                });
            }


            @Override
            public void OnDownloadCompleted(long taskId) {
                // Opens the installer at once, then relabels the button so a later click reopens
                // the installer instead of cancelling; when forced the title changes to 强制更新.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        install(context, url);
                        tips_btn_positive.setText("安装游戏");
                        if (hasForce) {
                            update_title.setText("强制更新");
                        }
                    }
                });
            }
        });
        // The token is kept in the field for the cancel button; an IOException from
        // startDownload() is only printed.
        this.token = dm.addTask(APK_NAME, url, true, true);
        try {
            dm.startDownload(token);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件大小
     *
     * @param strUrl
     * @return
     */
    private long getFileSize(String strUrl) {
        // Stays 0 on a malformed URL or an I/O error, and getContentLength() gives -1 when the
        // server sends no length; SizeTask treats both as no size and shows no dialog.
        long length = 0;
        Log.d("EUSDK_Download", "The url is " + strUrl);
        try {
            URL url = new URL(strUrl);
            // Network I/O, so this method is called only from SizeTask.doInBackground(); reading
            // the length sends the request, and disconnect() releases the connection afterwards.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection != null) {
                length = urlConnection.getContentLength();
                urlConnection.disconnect();
            } else {
                Log.e("EUSDK_Download", "url connnection is null");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("EUSDK_Download", "url error." + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("EUSDK_Download", "io error." + e.getMessage());
        }
        return length;

    }


    /**
     * 安装
     */

    private void install(Activity context, String url) {
        // A missing file shows a toast and restarts the whole download, which empties the folder
        // again and opens a new progress dialog.
        String addr = getLocalApkPath();
        File file = new File(addr);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file URI with the APK MIME type lets the system package installer handle the
            // intent.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "下载失败,请重新下载", Toast.LENGTH_SHORT).show();
            startDownload(context, url);
        }
    }

    /**
     * 获取本地地址
     */
    private String getLocalApkPath() {
        StringBuilder sb = new StringBuilder();
        // With a storage root of /storage/emulated/0 this gives
        // /storage/emulated/0/eu_download/update.apk.
        sb.append(Environment.getExternalStorageDirectory()).append("/").append(APK_PATH).append("/").append(APK_NAME).append(".apk");
        return sb.toString();
    }

    private String getLocalApkDir() {
        StringBuilder sb = new StringBuilder();
        // Same prefix as getLocalApkPath(), ending at the folder with a trailing slash.
        sb.append(Environment.getExternalStorageDirectory()).append("/").append(APK_PATH).append("/");
        return sb.toString();
    }


    /**
     * 删除apk目录下所有文件
     *
     * @param file
     */
    private void removeDir(File file) {
        // Deletes the folder's contents but not the folder; a non-directory, a null listing or an
        // empty folder is left as is.
        if (!file.isDirectory()) {
            return;
        }
        File[] childs = file.listFiles();
        if (childs == null || childs.length == 0) {
            return;
        }
        for (File sub : childs) {
            removeAllFile(sub);
        }
    }


    /**
     * 删除文件
     *
     * @param keyfile
     */
    private void removeAllFile(File keyfile) {
        // Depth-first: files are deleted directly and a directory only after its children, so each
        // delete() on a directory meets an empty one; a null listing is handled like an empty one,
        // and delete() results are ignored.
        if (keyfile.isFile()) {
            keyfile.delete();
        } else if (keyfile.isDirectory()) {
            File[] childFile = keyfile.listFiles();
            if (childFile == null || childFile.length == 0) {
                keyfile.delete();
                return;
            }
            for (File f : childFile) {
                removeAllFile(f);
            }
            keyfile.delete();
        }
    }

    /**
     * Fetches the download size off the main thread and shows the confirmation dialog on the main
     * thread in onPostExecute(); as an AsyncTask each instance can be executed only once.
     */
    class SizeTask extends AsyncTask<Void, Void, Long> {
        private String url;
        private Activity context;
        private boolean force = false;
        /**
         * Used only by the three-argument constructor; the six-argument one overwrites it, even
         * with null.
         */
        private String title = "发现新版本";
        private String content;
        private String version;

        public SizeTask(Activity context, String url, String title, String content, String version, boolean force) {
            this.context = context;
            this.url = url;
            this.force = force;
            this.title = title;
            this.content = content;
            this.version = version;
        }

        /**
         * Leaves content and version null, so the dialog shows the computed size message.
         */
        public SizeTask(Activity context, String url, boolean force) {
            this.context = context;
            this.url = url;
            this.force = force;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return getFileSize(url);
        }

        @Override
        protected void onPostExecute(Long fileSize) {
            // A size of 0 or -1 (error or unknown length) shows no dialog and starts no download.
            if (fileSize > 0) {
                String update_content = "";
                if (!TextUtils.isEmpty(content)) {
                    // ASCII and full-width semicolons both become line breaks, so "a;b；c" shows as
                    // three lines.
                    update_content = content.replaceAll(";", "\n").replaceAll("；", "\n");
                } else {
                    double msize = 0;
                    String size = "";
                    // Sizes under 1 MiB are shown in K and larger ones in M, each with two
                    // decimals: 524288 bytes gives 512.00K and 3145728 gives 3.00M.
                    double megabyte = 1024 * 1024;
                    //判断文件的大小的单位
                    if (fileSize < megabyte) {
                        msize = (double) fileSize / 1024;
                        size = String.format("%.2f", msize) + "K";
                    } else {
                        msize = (double) fileSize / megabyte;
                        size = String.format("%.2f", msize) + "M";
                    }
                    update_content = "当前总共需要下载" + size + "，确认下载吗？";
                }
                final MaterialDialog mMaterialDialog = new MaterialDialog(context).setTitle(title).setVersion(version).setMessage(update_content);
                // As in the progress dialog, only the search key is consumed.
                mMaterialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
                mMaterialDialog.show();
                mMaterialDialog.setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No network shows a toast and keeps the dialog open; only a type reported
                        // as exactly "wifi" starts the download at once; any other type opens the
                        // mobile-data tips panel, which asks again before downloading.
                        if (!SDKTools.isNetworkAvailable(EUSDK.getInstance().getContext())) {
                            Toast.makeText(EUSDK.getInstance().getContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

                        } else if (TextUtils.equals("wifi", SDKTools.getNetworkType(EUSDK.getInstance().getContext()))) {
                            mMaterialDialog.dismiss();
                            startDownload(context, url);
                        } else {
                            mMaterialDialog.setTipsTitle("温馨提示");
                            mMaterialDialog.setTipsContent("您正在使用2G/3G/4G网络，是否继续下载更新？");
                            mMaterialDialog.setTipsShow(true);
                            mMaterialDialog.setTipsPositiveButton("继续更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mMaterialDialog.dismiss();
                                    startDownload(context, url);
                                }
                            });
                            // The tips panel's second button follows force: it either ends the
                            // process or only closes the dialog.
                            if (force) {
                                mMaterialDialog.setTipsNegativeButton("退出游戏", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EUSDK.getInstance().getContext().finish();
                                        System.exit(0);
                                    }
                                });
                            } else {
                                mMaterialDialog.setTipsNegativeButton("取消更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });
                // When forced, the main dialog offers no skip: its second button finishes the
                // activity and ends the process; otherwise it only closes the dialog.
                if (force) {
                    mMaterialDialog.setNegativeButton("退出游戏", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EUSDK.getInstance().getContext().finish();
                            System.exit(0);
                        }
                    });
                } else {
                    mMaterialDialog.setNegativeButton("暂不更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
                }


            }

        }
    }
}
