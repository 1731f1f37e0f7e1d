/*
 * Copies bundled asset resources onto the SD card on a background thread and reports progress
 * through this handler, which runs on the looper of the thread that built it. startCopyRes posts a
 * create message. handleMessage then either skips the copy, when the saved game version matches
 * and forceCopy is false, or shows an optional progress dialog and starts a thread that runs the
 * full copy or the config-only copy. Each copy scans the existing card files into a list, walks
 * the asset tree writing each file and striking its path from the list, and then deletes whatever
 * remains. A close message dismisses the dialog and tells GLThread whether a copy happened, while
 * a failure shows a main-looper dialog that ends the process.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.gles.GLThread;
import com.tencent.jni.JNIInterface;
import com.tencent.util.BaseResUtill;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ResHandler extends Handler {

    /**
     * Message codes for handleMessage: create starts or skips the copy, update refreshes the
     * percentage, and the two close codes dismiss the dialog and report either no copy or a
     * finished copy.
     */
    private static final int WHAT_Progress_Create = 1;
    private static final int WHAT_Progress_Update = 2;
    private static final int WHAT_Progress_Close_Nothing = 3;
    private static final int WHAT_Progress_Close_Copy = 4;

    private ProgressDialog mProgressDialog = null;

    private static final String str_cn_res_init = "正在努力搬运资源...";
    private static final String str_cn_sdcard_error_status =
            "请检查SD卡是否正常， 如果多次重新运行还是出错，建议您重启一下手机。 ";
    private static final String str_cn_btn_ok = "确定";
    /**
     * Reused by every copyFile call, so two copies must not run at the same time.
     */
    private byte[] buffer = new byte[32 * 1024];

    private Activity activity;
    /**
     * listTime and copyTime add up the milliseconds spent listing and copying assets, and are used
     * only for logging; each copy method resets them.
     */
    private int listTime = 0;
    private int copyTime = 0;
    /**
     * fileCount counts finished files, and totalFile is the expected count that serves as the
     * progress denominator; each copy method sets its own value.
     */
    private int fileCount = 0;
    private int totalFile = 164;
    /**
     * When true, the copy thread runs the config-only copy in place of the full copy.
     */
    private boolean mHasReadFromAssets = false;

    public ResHandler(Activity activity, boolean hasReadFromAssets) {
        this.activity = activity;
        this.mHasReadFromAssets = hasReadFromAssets;
    }

    /**
     * Set on the handler thread when a copy thread starts and cleared by the close-copy message,
     * so a repeated create request does not start a second thread.
     */
    private boolean mHasResCopyStarted = false;
    /**
     * Reset at the start of each copy thread; a write error in copyFile or any exception in a copy
     * method sets it, and that suppresses saving the version.
     */
    private boolean mCopyFailed = false;

    /**
     * Mirrors the whole res asset tree under the app root on the card, then deletes any card file
     * whose path no asset write matched.
     */
    public void copyAllResToSDCard() {
        try {
            String appRootDir = BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot;
            System.out.println("appRootDir=" + appRootDir);
            long start = System.currentTimeMillis();
            Vector<String> fileList = new Vector<String>();
            // Records every existing file under the app root; copyFile strikes each path it
            // rewrites, so only stale files remain.
            this.scanDir(new File(appRootDir), fileList);
            long scanEnd = System.currentTimeMillis();
            System.out.println("scan All old Files. cost:" + (scanEnd - start)
                    + " fileList:" + fileList.size() + " dir:" + appRootDir);
            // Expected file count for the full copy; progress is clamped at this count, so any
            // extra files keep showing 100%.
            totalFile = 917;
            copyTime = 0;
            listTime = 0;
            fileCount = 0;
            // Asset path res/X maps to appRootDir/X, because copyAssetDirToSdCard appends the same
            // entry name on both sides.
            this.copyAssetDirToSdCard("res", appRootDir, fileList);
            // copyFile turns write errors into the flag rather than throwing, so this rethrows to
            // reach the error dialog before any stale file is deleted.
            if (mCopyFailed) {
                throw new IOException("a file could not be written");
            }
            long copyEnd = System.currentTimeMillis();
            System.out.println("CopyAllResToSDCard. cost:" + (copyEnd - scanEnd) +
                    " timeCount:" + copyTime + " AssetlistTime:" + listTime +
                    " removeList:" + fileList.size());
            if (fileList.size() > 0) {
                BaseResUtill.deleteAllFile(fileList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCopyFailed = true;
            // The dialog is posted to the main looper because this code runs on the copy thread;
            // the create code only serves as a trigger here.
            Handler handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    if (msg.what == WHAT_Progress_Create) {
                        (new AlertDialog.Builder(activity))
                                .setMessage(ResHandler.str_cn_sdcard_error_status)
                                .setPositiveButton(
                                        ResHandler.str_cn_btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Confirming the error closes the activity and kills
                                                // the process, so no close message is sent and no
                                                // version is saved.
                                                activity.finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }).create().show();
                    }
                }
            };
            handler.sendEmptyMessage(WHAT_Progress_Create);
        }
    }

    /**
     * Copies an asset directory tree onto the card. Each entry is first tried as a file, and when
     * copyFile returns false it is treated as a subdirectory and recursed into. A null listing,
     * which listAssetFiles returns on IOException, copies nothing. A file that cannot be written
     * fails the whole copy, which then shows the SD card dialog.
     */
    public void copyAssetDirToSdCard(String assetFilePath, String sdCardCopyPath, Vector<String> fileList) {
        String[] assetsList = listAssetFiles(assetFilePath);
        if (assetsList != null) {
            for (int i = assetsList.length - 1; i >= 0; i--) {
                String filePath = assetFilePath + "/" + assetsList[i];
                String copyPath = sdCardCopyPath + "/" + assetsList[i];

                if (!this.copyFile(filePath, copyPath, fileList)) {
                    this.copyAssetDirToSdCard(filePath, copyPath, fileList);
                }
            }
        }
    }

    /**
     * Copies three config subtrees of the 640x1024 screen folder, then deletes stale files under
     * that folder.
     */
    public void copyConfigToSDCard() {
        try {
            String appRootDir = BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot;
            long start = System.currentTimeMillis();
            Vector<String> fileList = new Vector<String>();
            // The scan covers the whole screen-size folder while only three of its subtrees are
            // copied below, so any file under that folder outside those three stays in the list
            // and is deleted at the end.
            this.scanDir(new File(appRootDir + "/HeroGame/ScreenSize.640x1024"), fileList);
            long scanEnd = System.currentTimeMillis();
            System.out.println("scan All old Files. cost:" + (scanEnd - start)
                    + " fileList:" + fileList.size() + " dir:" + appRootDir);
            // Expected file count for the config copy.
            totalFile = 164;
            copyTime = 0;
            listTime = 0;
            fileCount = 0;
            this.copyAssetDirToSdCard("res/HeroGame/ScreenSize.640x1024/ClientDataTable",
                    appRootDir + "/HeroGame/ScreenSize.640x1024/ClientDataTable", fileList);
            this.copyAssetDirToSdCard("res/HeroGame/ScreenSize.640x1024/Script",
                    appRootDir + "/HeroGame/ScreenSize.640x1024/Script", fileList);
            this.copyAssetDirToSdCard("res/HeroGame/ScreenSize.640x1024/Activity",
                    appRootDir + "/HeroGame/ScreenSize.640x1024/Activity", fileList);
            if (mCopyFailed) {
                throw new IOException("a file could not be written");
            }
            long copyEnd = System.currentTimeMillis();
            System.out.println("CopyConfigToSDCard. cost:" + (copyEnd - scanEnd) +
                    " timeCount:" + copyTime + " AssetlistTime:" + listTime +
                    " removeList:" + fileList.size());
            if (fileList.size() > 0) {
                BaseResUtill.deleteAllFile(fileList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCopyFailed = true;
            Handler handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    if (msg.what == WHAT_Progress_Create) {
                        (new AlertDialog.Builder(activity))
                                .setMessage(ResHandler.str_cn_sdcard_error_status)
                                .setPositiveButton(
                                        ResHandler.str_cn_btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                activity.finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }).create().show();
                    }
                }
            };
            handler.sendEmptyMessage(WHAT_Progress_Create);
        }
    }

    /**
     * Returns true for a file asset and false when the path cannot be opened as a file. A file that
     * cannot be written marks the copy failed. The shared buffer assumes only one copy runs at a
     * time.
     */
    public boolean copyFile(String filePath, String copyPath, Vector<String> fileList) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        FileOutputStream fileStream = null;
        try {
            long start = System.currentTimeMillis();
            // Opening a directory path throws, which lands in the outer catch and returns false,
            // and the caller then recurses into it as a folder.
            inputStream = activity.getAssets().open(filePath);
            // an empty asset leaves an empty file
            if (inputStream != null) {
                File copyFile = new File(copyPath);
                if (!copyFile.exists()) {
                    // Parent folders are created first so that createNewFile and the stream below
                    // can open the path.
                    if (copyFile.getParentFile() != null && !copyFile.getParentFile().exists()) {
                        copyFile.getParentFile().mkdirs();
                    }
                    try {
                        copyFile.createNewFile();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                try {
                    // FileOutputStream truncates an existing file, so a rewrite replaces the old
                    // content completely.
                    fileStream = new FileOutputStream(copyFile);
                    outputStream = new BufferedOutputStream(fileStream);
                    int readFile = 0;
                    // Reads in buffer-sized chunks until read returns -1, writing only the bytes
                    // actually read.
                    while ((readFile = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning true keeps the caller from treating this path as a folder; the
                    // failure flag carries the error to the copy method instead.
                    mCopyFailed = true;
                    return true;
                }
                // Striking the rewritten path keeps the later stale-file sweep from deleting it.
                fileList.remove(copyFile.getPath());
            }
            copyTime += (System.currentTimeMillis() - start);
            fileCount++;
            // Posts an update on the first file and every fifth after it, at counts 1, 6, 11 and
            // so on, which limits the dialog refreshes.
            if (fileCount % 5 == 1) {
                this.sendEmptyMessage(WHAT_Progress_Update);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered stream flushes its remaining bytes into fileStream, which is
            // then closed again on its own.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void exception() {
    }

    /**
     * Pads single digits with a leading zero: 7 gives the prefix plus (07%), and 100 gives (100%).
     */
    public String getProgressString(int progress) {
        StringBuffer message = new StringBuffer();
        message.append(ResHandler.str_cn_res_init);
        message.append("(");
        if (progress < 10) {
            message.append("0");
        }
        message.append(progress);
        message.append("%)");
        return message.toString();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WHAT_Progress_Create) {
            Log.i("ResHandle", "[handleMessage]");
            Bundle bundle = msg.getData();
            // Both flags travel in the message bundle from startCopyRes.
            boolean forceCopy = bundle.getBoolean("forceCopy");
            // An unforced request with a matching saved version still gets a close-nothing answer,
            // so the native side always hears back.
            if (!forceCopy && BaseResUtill.readGameVersion() == BaseResUtill.gameVersion) {
                this.sendEmptyMessage(WHAT_Progress_Close_Nothing);
            } else {
                boolean shouldShowProgress = bundle.getBoolean("shouldShowProgress");
                // One copy thread runs at a time: a request while it runs is answered by its end,
                // and a request after it has ended starts it again.
                if (!mHasResCopyStarted) {
                    if (shouldShowProgress) {
                        // The dialog starts at 0% and is updated by messages that copyFile posts
                        // from the copy thread.
                        mProgressDialog = ProgressDialog.show(activity, null, this.getProgressString(0));
                    } else {
                        mProgressDialog = null;
                    }
                    mHasResCopyStarted = true;
                    // The copy runs off the handler thread; its update and close messages come
                    // back here through sendEmptyMessage.
                    new Thread() {
                        public void run() {
                            mCopyFailed = false;
                            if (mHasReadFromAssets) {
                                copyConfigToSDCard();
                            } else {
                                copyAllResToSDCard();
                            }
                            // A failed copy saves no version and reports nothing: its dialog ends
                            // the app. Else the version is saved before the close message, and the
                            // next start then skips the copy unless forceCopy is set.
                            if (!mCopyFailed) {
                                BaseResUtill.saveGameVersion(BaseResUtill.gameVersion);
                                sendEmptyMessage(WHAT_Progress_Close_Copy);
                            }
                        }
                    }.start();
                }
            }
        } else if (msg.what == WHAT_Progress_Close_Nothing || msg.what == WHAT_Progress_Close_Copy) {
            // Both close codes dismiss the dialog if one was shown; a run without progress left it
            // null.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (msg.what == WHAT_Progress_Close_Copy) {
                // Clearing the flag only after a finished copy lets a later create request start a
                // fresh copy.
                mHasResCopyStarted = false;
                Log.i("ResHandle", "[handleMessage WHAT_Progress_Close_Copy]");
                // Reports completion to the native side under the unzip key, with the copy flag
                // here and the nothing flag in the other branch.
                GLThread.ufoGeneralPlatformRequestComplete(JNIInterface.Key_UnzipRes, JNIInterface.copy_Flag.getBytes());
            } else {
                Log.i("ResHandle", "[handleMessage WHAT_Progress_Close_No_Need_Copy]");
                GLThread.ufoGeneralPlatformRequestComplete(JNIInterface.Key_UnzipRes, JNIInterface.nothing_Flag.getBytes());
            }
        } else if (msg.what == WHAT_Progress_Update) {
            if (mProgressDialog != null) {
                // fileCount is clamped to totalFile before the division, so 46 of 164 gives 4600 /
                // 164 = 28, shown as (28%), and any count above 164 shows 100%.
                int count = fileCount;
                if (count > totalFile) {
                    count = totalFile;
                }
                int progress = count * 100 / totalFile;
                mProgressDialog.setMessage(this.getProgressString(progress));
            }
        }
    }

    /**
     * Returns null on IOException, which copyAssetDirToSdCard treats as an empty folder; listTime
     * grows only when the listing succeeds.
     */
    public String[] listAssetFiles(String filePath) {
        String[] fileList = null;
        try {
            long start = System.currentTimeMillis();
            fileList = activity.getAssets().list(filePath);
            listTime += (System.currentTimeMillis() - start);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Adds the path of every regular file under the root, depth first; a missing root adds
     * nothing, and a folder whose listing is null or empty is skipped.
     */
    public void scanDir(File file, Vector<String> fileList) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        this.scanDir(files[i], fileList);
                    }
                }
            } else {
                fileList.add(file.getPath());
            }
        }
    }

    /**
     * Posts the create message with both flags, so the skip-or-copy decision is made on this
     * handler's thread.
     */
    public void startCopyRes(boolean shouldShowProgress, boolean forceCopy) {
        Log.i("ResHandle", "[startCopyRes] shouldShowProgress=" + shouldShowProgress + ",forceCopy=" + forceCopy);
        Bundle data = new Bundle();
        data.putBoolean("shouldShowProgress", shouldShowProgress);
        data.putBoolean("forceCopy", forceCopy);
        Message msg = new Message();
        msg.what = WHAT_Progress_Create;
        msg.setData(data);
        this.sendMessage(msg);
    }
}
