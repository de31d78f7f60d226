/*
 * Unpacks a theme zip archive, read from another package's assets, into the app's internal files
 * under .theme/<packageName>/ and records where key images were written. install delegates to
 * extractTheme, which has the ThemeResource open its stream, runs it through a ZipInputStream,
 * writes each entry to disk and stores icon, preview and wallpaper paths on the ThemeInfo as a
 * side effect. The ThemeInfo's package name must be set before the call, since it names the target
 * directory.
 */
package com.tormevo.applock.theme3;

import android.content.Context;

import com.tormevo.applock.bean.ThemeInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ThemeExtractor {

    
    /**
     * Returns the .theme directory in internal storage, creating it and any missing parents when
     * absent.
     */
    private static File getThemeDir(Context ctx) {
    	File themeDir=new File(ctx.getFilesDir(),".theme");
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }
        return themeDir;
    }

    
    /**
     * A false result means no stream could be opened or an entry failed; files written before the
     * failure remain on disk.
     */
    private static ExtractResult extractTheme(Context ctx, ThemeResource theme, final ThemeInfo themeInfo) {
        ExtractResult result = new ExtractResult();
        boolean unzipSuccess = unzip(ctx, theme, getThemeDir(ctx).getAbsolutePath(), themeInfo);
        result.setSuccess(unzipSuccess);
        return result;
    }

    // Rejects entries whose path leaves the theme directory (e.g. "../")
    private static boolean isInsideDir(File file, File dir) throws IOException {
        // Appending the separator makes a sibling such as .theme/com.a2 fail for the root
        // .theme/com.a, and canonical paths resolve links and dot segments before the comparison.
        return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    private static boolean unzip(Context context, ThemeResource theme, String targetPath, final ThemeInfo themeInfo) {
        // openResource stores the asset stream on the holder and only logs failures, so a null
        // stream is the failure signal checked next.
        theme.openResource(context);
        
        InputStream is = theme.getStream();
        if (is == null) return false;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        try {
            ZipEntry ze;

            // Each entry is resolved under targetPath/<packageName>/; for package com.a, entry
            // img/bg.png goes to .theme/com.a/img/bg.png.
            while ((ze = zis.getNextEntry()) != null) {
                String filePath = ze.getName();
                if (ze.isDirectory()) {
                    File unzipFile = new File(targetPath+ File.separator+themeInfo.getPackageName()+File.separator + filePath);
                    if (!isInsideDir(unzipFile, new File(targetPath + File.separator + themeInfo.getPackageName()))) {
                        continue;
                    }
                    unzipFile.mkdirs();
                    // Substring match: any directory path containing icon sets the icon path, and
                    // a later match overwrites an earlier one.
                    if (filePath.contains("icon")) {
                        themeInfo.setIconPath(unzipFile.getAbsolutePath());
                    }
                } else {

                    File unzipFile = new File(targetPath+ File.separator+themeInfo.getPackageName()+File.separator + filePath);
                    if (!isInsideDir(unzipFile, new File(targetPath + File.separator + themeInfo.getPackageName()))) {
                        continue;
                    }
                    // Parents are created here because an archive may list a file before, or
                    // without, its directory entry.
                    if (!unzipFile.getParentFile().exists()) {
                        unzipFile.getParentFile().mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int read;
                        // ZipInputStream returns -1 at the end of the current entry, so this
                        // copies exactly one entry's bytes.
                        while ((read = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, read);
                        }
                    }finally {
                        // Flushing and syncing the file descriptor push the bytes to storage
                        // before close; a sync failure is only logged, so close still runs.
                        fout.flush();
                        try {
                            fout.getFD().sync();
                        }catch (Exception e){
                            e.printStackTrace();
                        }catch (Error e){
                            e.printStackTrace();
                        }
                        fout.close();
                    }

                    // The preview list is replaced with a one-element list each time, so only the
                    // last matching entry is kept.
                    if (filePath.contains("preview_thumb.png")) {
                        List<String> previewList = new ArrayList<>();
                        previewList.add(unzipFile.getAbsolutePath());
                        themeInfo.setPreviewList(previewList);
                    }

                    if (filePath.contains("slide_wallpaper.png")) {
                        themeInfo.setWallpaperPath(unzipFile.getAbsolutePath());
                    }

                }
            }
            // True is returned only after every entry is processed; any exception or error falls
            // through to false once the finally block has run.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }finally {
            // Each close step has its own try so the stream is closed even if closeEntry throws;
            // closing the zip stream also closes the asset stream under it.
            try {
                zis.closeEntry();
            }catch (Exception e){
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
            try {
                zis.close();
            }catch (Exception e){
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public static ExtractResult install(Context ctx, ThemeResource theme,final ThemeInfo themeInfo) {
       return extractTheme(ctx, theme,themeInfo);
    }
}
