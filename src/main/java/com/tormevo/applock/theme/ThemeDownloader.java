/*
 * Downloads a theme archive through Retrofit, saves it under the app's private files directory,
 * extracts it in place and records it as a ThemeInfo row. downloadTheme builds the path
 * filesDir/.theme/<packageName>/<packageName>.amr, enqueues the request and hands the response to
 * saveResponse on a new thread. saveResponse streams the body to disk and reports progress; once
 * the download is complete it calls unzip and parseConfig before inserting into the greenDAO
 * table. Listener callbacks from the worker thread go through the Handler made in the constructor,
 * so they run on that thread's Looper. The packageName field is shared state, set by downloadTheme
 * and read later by saveResponse.
 */
package com.tormevo.applock.theme;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.bean.greendao.ThemeInfoDao;
import com.tormevo.applock.access.FileUtils;
import com.tormevo.applock.api.ApiClient;
import com.tormevo.applock.api.ThemeService;
import com.tormevo.applock.theme3.ConfigReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下载管理：用于执行主题下载
 */
public class ThemeDownloader {

    private Context context;
    /**
     * Set by each downloadTheme call and read by saveResponse on the worker thread, so it holds
     * the name from the most recent call.
     */
    private String packageName;

    private ThemeService apiService;

    /**
     * Bound to the Looper of the thread that runs the constructor; new Handler() with no arguments
     * throws if that thread has no Looper, so construct this on a Looper thread such as the main
     * thread.
     */
    private Handler handler;

    public ThemeDownloader(Context context) {
        this.context = context;
        if (apiService == null) {
            apiService = ApiClient.getInstance().getService();
        }
        handler = new Handler();
    }

    /**
     * Copies the optional keys title, author and the three pattern line colours from the theme's
     * config file into info. A missing or empty value leaves that field as it was, and the method
     * returns true on every path.
     */
    private boolean parseConfig(String configPath, ThemeInfo info) {
        ConfigReader reader = new ConfigReader();
        reader.load(new File(configPath));
        String title = reader.get("title");
        if (!TextUtils.isEmpty(title)) {
            info.setTitle(title);
        }
        String author = reader.get("author");
        if (!TextUtils.isEmpty(author)) {
            info.setAuthor(author);
        }
        String pathLine = reader.get("pattern_path_line");
        if (!TextUtils.isEmpty(pathLine)) {
            info.setPathLineColor(pathLine);
        }
        String pathLineWrong = reader.get("pattern_path_line_wrong");
        if (!TextUtils.isEmpty(pathLineWrong)) {
            info.setPathLineWrongColor(pathLineWrong);
        }
        String pathLineTrace = reader.get("pattern_path_trace_line");
        if (!TextUtils.isEmpty(pathLineTrace)) {
            info.setPathLineTraceColor(pathLineTrace);
        }
        return true;
    }

    /**
     * 获取私有数据目录的theme目录
     * @param context context
     * @return theme目录
     */
    private File getThemeDir(Context context) {
        // Creates filesDir/.theme on first use; the result of mkdirs is not checked.
        File targetDir = new File(context.getFilesDir(), ".theme");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return targetDir;
    }

    /**
     * 解压
     *
     * @param srcPathName 文件位置
     * @param targetPath  解压目标路径
     * @return 成功标记
     */
    private boolean unzip(String srcPathName, String targetPath) {
        // Extracts each entry of the archive at srcPathName into targetPath and returns false if
        // the archive cannot be opened or any entry throws; entries written before such a failure
        // stay on disk.
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(srcPathName);
        } catch (FileNotFoundException e) {
            return false;
        }
        ZipInputStream zipInputStream = new ZipInputStream(
                new BufferedInputStream(inputStream));
        ZipEntry zipEntry = null;
        try {
            // The trailing separator keeps a sibling such as /a/themeX from matching the prefix
            // /a/theme.
            String targetCanonicalPath = new File(targetPath).getCanonicalPath() + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                String zipName = zipEntry.getName();
                File newFile = new File(targetPath + File.separator + zipName);
                // Canonical paths resolve '..' segments, so an entry named like ../x lands outside
                // targetPath and aborts the whole extraction through the catch below.
                if (!newFile.getCanonicalPath().startsWith(targetCanonicalPath)) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipName);
                }
                if (zipEntry.isDirectory()) {
                    newFile.mkdirs();
                    continue;
                }
                // Archives may list files without separate directory entries, so the parent
                // directory is created here too.
                File parent = newFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(
                        newFile);
                try {
                    int b = 0;
                    byte[] buffer = new byte[1024];
                    // On ZipInputStream, read returns -1 at the end of the current entry rather
                    // than the end of the archive, so each file receives only its own bytes.
                    while ((b = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, b);
                    }

                } finally {
                    fileOutputStream.flush();
                    try {
                        // Forces the bytes to storage before the next entry; a sync failure is
                        // only logged and the entry still counts as written.
                        fileOutputStream.getFD().sync();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                    fileOutputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error error) {
            error.printStackTrace();
            return false;
        } finally {
            try {
                // Runs after success and failure alike; errors while closing are logged and do not
                // change the returned value.
                zipInputStream.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
            try {
                zipInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 处理下载结果
     *
     * @param response 下载响应数据
     * @param file     目标保存文件
     * @param listener 监听下载状态
     */
    final void saveResponse(Response<ResponseBody> response, File file, AppLockListener listener) {
        // Runs on the worker thread started in downloadTheme, blocking on network reads and disk
        // writes, and reports back only through handler posts.
        InputStream is = null;
        OutputStream os = null;
        try {
            // Retrofit gives a null body for a non-2xx response, so an HTTP error status ends here
            // with an error callback and no file opened.
            if (response.body() == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError("\u8d44\u6e90\u9519\u8bef\uff01");
                    }
                });
                return;
            } else {
                // One source for reading and for the end check below: each source() call may wrap
                // the body in a new buffer.
                BufferedSource source = response.body().source();
                is = source.inputStream();
                // 总大小
                final long length = response.body().contentLength();
                // FileOutputStream is unbuffered, so each write reaches the file at once; this
                // lets unzip read the complete archive inside the loop while os is still open.
                os = new FileOutputStream(file);
                long downloadSize = 0;
                int readSize = 0;
                byte[] buffer = new byte[1024];
                while ((readSize = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readSize);
                    downloadSize += readSize;
                    // 计算下载进度
                    final long downloaded = downloadSize;
                    Log.e("DownloadManager", "\u5f53\u524d\u8fdb\u5ea6: " + downloaded);

                    // 随机延时
                    try {
                        // Sleeps 0 to 9 ms after each chunk of up to 1024 bytes.
                        Thread.sleep((long) (Math.random() * 10));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Uses the final copy downloaded because the posted Runnable runs later on the
                    // handler thread, after downloadSize has moved on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress((int) (downloaded * 100 / length));
                        }
                    });
                    // Integer division, so extraction runs only when downloaded reaches length.
                    // For example, with length 2048, the first 1024 bytes give 50 and the next
                    // 1024 give 100. An unknown length (-1) extracts once the body is exhausted.
                    int percent = (int) (downloaded * 100 / length);
                    // && binds tighter than ||, so the second case needs both an unknown length
                    // and an exhausted source.
                    if (percent == 100 || length < 0 && source.exhausted()) {
                        // 完成
                        String unzipSrc = file.getAbsolutePath();
                        // Extracts into the package directory that holds the archive, then deletes
                        // the archive so only its contents remain.
                        String unzipDst = file.getParent();
                        boolean res = unzip(unzipSrc, unzipDst);
                        if (res) {
                            FileUtils.delete(new File(unzipSrc));
                            // 构建主题信息
                            ThemeInfo themeInfo = new ThemeInfo();
                            List<String> previewList = new ArrayList<>();
                            // The preview paths come from fixed names and are not checked for
                            // existence; preview1.png also serves as the wallpaper, and the
                            // package directory serves as the icon path.
                            String previewImg1 = unzipDst + File.separator + "preview1.png";
                            String previewImg2 = unzipDst + File.separator + "preview2.png";
                            String previewImg3 = unzipDst + File.separator + "preview3.png";
                            previewList.add(previewImg1);
                            previewList.add(previewImg2);
                            previewList.add(previewImg3);
                            themeInfo.setPreviewList(previewList);
                            themeInfo.setWallpaperPath(previewImg1);
                            themeInfo.setPackageName(packageName);
                            themeInfo.setIconPath(unzipDst);

                            String configFilePath = unzipDst + File.separator + "config.txt";
                            boolean parseRes = parseConfig(configFilePath, themeInfo);
                            if (parseRes) {
                                ThemeInfoDao themeInfoDao = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao();
                                List<ThemeInfo> themeInfos = themeInfoDao.loadAll();
                                // contains relies on ThemeInfo's equals, so a theme that compares
                                // equal to a stored row adds no second row but still reaches
                                // onSelect.
                                if (!themeInfos.contains(themeInfo)) {
                                    // The new id is the last loaded row's id plus one, or 1 for an
                                    // empty table; for example, rows with ids 1, 2 and 4 loaded in
                                    // that order give 5.
                                    themeInfo.setId(themeInfos.size() > 0 ? themeInfos.get(themeInfos.size() - 1).getId() + 1 : 1);
                                    themeInfoDao.insert(themeInfo);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passes the archive's path; its parent is the directory
                                        // holding the extracted theme.
                                        listener.onSelect(file.getAbsolutePath());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError("\u8d44\u6e90\u9519\u8bef\uff01");
                                }
                            });
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Like the other callbacks, these are posted through the handler rather than run on
            // the saving thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("\u672a\u627e\u5230\u6587\u4ef6\uff01");
                }
            });
            e.printStackTrace();
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("IO\u9519\u8bef\uff01");
                }
            });
            e.printStackTrace();
        } finally {
            // Closes both streams on every exit, including the early return for a null body, where
            // both are still null.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载
     *
     * @param packageName 主题包名
     * @param downloadUrl 下载地址
     * @param listener    下载状态监听
     */
    public void downloadTheme(String packageName, String downloadUrl, final AppLockListener listener) {
        // Overwritten on each call; saveResponse reads it later, so downloads that overlap share
        // the latest value.
        this.packageName = packageName;
        File dir = getThemeDir(context);
        File file = new File(dir.getAbsolutePath() + File.separator + packageName);
        // 创建对应目录
        if (!file.exists()) {
            file.mkdirs();
        }
        // For example, package com.x.theme gives filesDir/.theme/com.x.theme/com.x.theme.amr.
        String destination = file + File.separator + packageName + ".amr";
        if (TextUtils.isEmpty(destination)) {
            Log.e("DownloadManager", "downloadVideo: \u5b58\u50a8\u8def\u5f84\u4e3a\u7a7a\u4e86");
            return;
        }
        final File target = new File(destination);
        if (apiService == null) {
            Log.e("DownloadManager", "downloadVideo: \u4e0b\u8f7d\u63a5\u53e3\u4e3a\u7a7a\u4e86");
            return;
        }
        // enqueue runs the request asynchronously, so this method returns before any data arrives.
        Call<ResponseBody> call = apiService.downloadTheme(downloadUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                // onDone fires as soon as any response arrives, whatever its status, before the
                // body is read.
                listener.onDone();
                // Reading the body blocks, so saving moves to its own thread instead of running in
                // Retrofit's callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveResponse(response, target, listener);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called directly from the Retrofit callback rather than posted through handler.
                listener.onError("\u7f51\u7edc\u9519\u8bef\uff01");
            }
        });

        // Called after the request has been enqueued, on the thread that called downloadTheme.
        listener.onStart();
    }

}
