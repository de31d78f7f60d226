/*
 * Robolectric tests for the theme screen's local and online tabs, the three theme viewers,
 * downloads, the theme3 extractor and the wallpaper the lock screens load. Before each test a
 * ThemeServer is bound to a free port and its address is put in a system property; the ApiClient
 * singleton and Picasso's memory cache are cleared so nothing from an earlier test carries over.
 * installTheme writes preview files and a DAO row in the form downloads produce. layout measures
 * the decor view at full screen size so grids create their children, and tap or openViewer click a
 * child and build the activity it started. picassoRequest reads Picasso's pending request for a
 * view, and zip builds archives from name and content pairs.
 */
package com.tormevo.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.sun.net.httpserver.HttpServer;
import com.tormevo.applock.activity.*;
import com.tormevo.applock.api.ApiClient;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.bean.ThemeResponse;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.stub.ThemeServer;
import com.tormevo.applock.theme3.ThemeExtractor;
import com.tormevo.applock.theme3.ThemeResource;
import com.tormevo.applock.view.LockScreenView;
import com.tormevo.applock.view.pulltorefresh.PullToRefreshGridView;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.zip.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemesTest extends AppTestBase {
    private static final String KEY = "lock_theme_package_name";
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final File THEMES = new File("stubs/theme-server/themes");
    private ThemeServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort.
        server = ThemeServer.start(0, THEMES);
        System.setProperty("applock.theme.server", "http://127.0.0.1:" + server.getPort());
        // Clearing the singleton makes the next client be built after the property above is set.
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        ((Cache) ReflectionHelpers.getField(Picasso.with(app()), "cache")).clear();
    }

    @After
    public void stopServer() {
        // Tests that stop the server themselves set it to null, so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /** Local tab: opens first with the applied mark; default viewer, local viewer (auto-scroll, apply, delete). */
    @Test
    public void localTabAndViewers() throws Exception {
        installTheme("com.tormevo.theme.aurora");
        installTheme("com.tormevo.theme.blossom");
        AppSettings.getInstance().putString(KEY, "com.tormevo.theme.blossom");
        ActivityController<ThemeActivity> c = Robolectric.buildActivity(ThemeActivity.class).setup();
        // The theme screen opens on the local tab, index 0.
        assertEquals(0, ((ViewPager) c.get().findViewById(R.id.themeViewPager)).getCurrentItem());
        // The local grid holds the default theme and then the two installed ones; only blossom,
        // the applied one at index 2, carries the mark.
        assertMarks(c.get(), View.GONE, View.GONE, View.VISIBLE);

        Activity viewer = openViewer(c.get(), 0, DefaultThemeViewerActivity.class);
        viewer.findViewById(R.id.apply_btn).performClick();
        // Applying the default theme stores an empty package name.
        assertEquals("", applied());
        assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
        // Pausing and resuming makes the grid reread the applied theme, so the mark moves to the
        // default item.
        c.pause().resume();
        assertMarks(c.get(), View.VISIBLE, View.GONE, View.GONE);

        viewer = openViewer(c.get(), 1, LocalThemeViewerActivity.class);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The viewer pages its three previews on its own every 2000 ms and wraps from 2 back to 0.
        for (int expected : new int[]{0, 1, 2, 0}) {
            assertEquals(expected, pager.getCurrentItem());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        viewer.findViewById(R.id.apply_btn).performClick();
        assertEquals("com.tormevo.theme.aurora", applied());
        assertTrue(viewer.isFinishing());
        // The grid beneath the finished viewer still holds the default plus two themes.
        assertEquals("grid shown under the viewer", 3, localGrid(c.get()).getCount());
        c.pause().resume();
        assertMarks(c.get(), View.GONE, View.VISIBLE, View.GONE);

        // deleting another theme keeps the applied one; deleting the applied one clears it
        openViewer(c.get(), 2, LocalThemeViewerActivity.class).findViewById(R.id.delete_btn).performClick();
        // Deleting blossom at index 2 leaves aurora applied.
        assertEquals("com.tormevo.theme.aurora", applied());
        openViewer(c.get(), 1, LocalThemeViewerActivity.class).findViewById(R.id.delete_btn).performClick();
        // Deleting the applied aurora resets the key to empty.
        assertEquals("", applied());
        assertTrue(app().getDaoSession().getThemeInfoDao().loadAll().isEmpty());
        c.pause().resume();
        // Only the default item remains after both deletions.
        assertEquals(1, localGrid(c.get()).getCount());
        // Started with no theme in its intent, the viewer finishes at once.
        assertTrue("no theme given", Robolectric.buildActivity(LocalThemeViewerActivity.class).setup().get().isFinishing());
    }

    /** Online tab: first page, a pull adds the next; the viewer opens at the tapped theme, downloads, applies. */
    @Test
    public void onlineTabPagesAndDownloads() throws Exception {
        ActivityController<ThemeActivity> c = Robolectric.buildActivity(ThemeActivity.class).setup();
        ThemeActivity activity = c.get();
        PullToRefreshGridView ptr = activity.findViewById(R.id.themePtrGridView);
        GridView grid = ptr.getRefreshableView();
        // The first page fills the grid with 10 themes; the load runs off the main thread, hence
        // waitUntil.
        waitUntil(() -> grid.getCount() == 10);
        ((ViewPager) activity.findViewById(R.id.themeViewPager)).setCurrentItem(1, false);
        // Selecting item 9 puts the last item in view, the state in which a pull up asks for the
        // next page.
        grid.setSelection(9);
        layout(activity);
        pullUp(ptr); // the grid shows its last item: a drag up loads the next page
        // The second page adds 2 themes, for 12 in all.
        waitUntil(() -> grid.getCount() == 12);

        OnlineThemeViewerActivity viewer = tap(activity, grid, 11, OnlineThemeViewerActivity.class);
        assertEquals(11, ((ViewPager) viewer.findViewById(R.id.displayPicturePager)).getCurrentItem());
        // The viewer's pages are fragments found by their pager tag, "android:switcher:<pager
        // id>:<position>", here position 11.
        View page = viewer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.displayPicturePager + ":11").getView();
        TextView button = page.findViewById(R.id.downloadThemeBt);
        ProgressBar bar = page.findViewById(R.id.progressBar);
        button.performClick();
        // one task at a time, so each progress step is seen
        int maxProgress = 0;
        // The download runs off the main thread and posts back; running one task at a time samples
        // the progress after each posted update, and the loop gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10000;
             !"Apply now".contentEquals(button.getText()) && System.currentTimeMillis() < end; ) {
            if (shadowOf(getMainLooper()).isIdle()) {
                // Sleeping while the looper is idle gives the download threads time to post more
                // work.
                Thread.sleep(5);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
            maxProgress = Math.max(maxProgress, bar.getProgress());
        }
        // The bar must have reached 100 at some sampled step, not just ended in the applied state.
        assertEquals(100, maxProgress);
        assertEquals("Apply now", button.getText().toString());

        String pkg = "com.tormevo.theme.meadow";
        File dir = new File(app().getFilesDir(), ".theme/" + pkg);
        ThemeInfo info = app().getDaoSession().getThemeInfoDao().loadAll().get(0);
        // Title and the three pattern colours come from the theme's config, and the wallpaper is
        // its first preview.
        assertEquals(Arrays.asList(pkg, "Meadow", "#E6EE9C", "#E53935", "#F6F9D8"), Arrays.asList(info.getPackageName(),
                info.getTitle(), info.getPathLineColor(), info.getPathLineWrongColor(), info.getPathLineTraceColor()));
        assertEquals(new File(dir, "preview1.png").getAbsolutePath(), info.getWallpaperPath());
        assertTrue(new File(dir, "config.txt").isFile() && new File(dir, "preview3.png").isFile());
        // A second tap on the same button applies the downloaded theme.
        button.performClick();
        assertEquals(pkg, applied());
        c.pause().resume();
        // After the refresh the default item is unmarked and the downloaded theme is marked.
        assertMarks(activity, View.GONE, View.VISIBLE);

        // a pull that fails ends the refresh
        server.stop();
        server = null;
        // Item 11 is now the last item, so the pull asks for a third page while the server is
        // down.
        grid.setSelection(11);
        layout(activity);
        pullUp(ptr);
        waitUntil(() -> ShadowLog.getLogsForTag("OnlineThemeFragment").stream().anyMatch(l -> "onFailure".equals(l.msg)));
        // The view at index 1 of the pull-to-refresh is hidden again, so a failed load does not
        // leave the refresh running.
        assertEquals(View.GONE, ptr.getChildAt(1).getVisibility());
    }

    /** Downloads: a zip sent without a length, one with folder entries; a failed one can be tried again. */
    @Test
    public void downloadsWithoutLengthOrWithFoldersAndAfterFailure() throws Exception {
        File folder = new File(THEMES, "com.tormevo.theme.dune");
        // The first four elements are a directory entry "extra/" (null content) and a one-byte
        // file inside it; plain drops them via subList(4, …), leaving only the four theme files.
        List<Object> entries = new ArrayList<>(Arrays.asList("extra/", null, "extra/a.txt", new byte[1]));
        for (String name : new String[]{"config.txt", "preview1.png", "preview2.png", "preview3.png"}) {
            entries.add(name);
            entries.add(Files.readAllBytes(new File(folder, name).toPath()));
        }
        byte[] withFolder = zip(entries.toArray());
        byte[] plain = zip(entries.subList(4, entries.size()).toArray());
        HttpServer zips = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        zips.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only two paths have a body; any other path, such as /missing.zip, gets a 404.
            byte[] body = path.equals("/chunked.zip") ? plain : path.equals("/folders.zip") ? withFolder : null;
            // length 0: chunked, with no Content-Length
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : path.equals("/chunked.zip") ? 0 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        zips.start();
        String base = "http://127.0.0.1:" + zips.getAddress().getPort();
        ArrayList<ThemeResponse.DataBean.ThemesBean> list = new ArrayList<>();
        for (String name : new String[]{"chunked", "folders", "missing"}) {
            list.add(new Gson().fromJson("{\"packageName\":\"com.example." + name + "\",\"resourceUrl\":\""
                    + base + "/" + name + ".zip\"}", ThemeResponse.DataBean.ThemesBean.class));
        }
        // The viewer is started directly with the three themes, so no theme list is fetched from
        // the server.
        OnlineThemeViewerActivity viewer = Robolectric.buildActivity(OnlineThemeViewerActivity.class,
                new Intent().putParcelableArrayListExtra("themeList", list)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.displayPicturePager);
        try {
            for (int i = 0; i < 3; i++) {
                pager.setCurrentItem(i, false);
                idle();
                TextView button = viewer.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.displayPicturePager + ":" + i).getView()
                        .findViewById(R.id.downloadThemeBt);
                button.performClick();
                // The button stays disabled while the download runs, so a second tap cannot start
                // another one.
                assertFalse(button.isEnabled());
                // The first two downloads end in "Apply now"; the 404 returns the button to
                // "Download" so the download can be tried again.
                String done = i < 2 ? "Apply now" : "Download";
                waitUntil(() -> done.contentEquals(button.getText()));
                assertTrue(button.isEnabled());
            }
        } finally {
            // The archive server is stopped in finally, so a failed assertion does not leave its
            // port open.
            zips.stop(0);
        }
        List<ThemeInfo> stored = app().getDaoSession().getThemeInfoDao().loadAll();
        // Only the two successful downloads are stored; the 404 adds no row.
        assertEquals(2, stored.size());
        assertEquals("Dune", stored.get(1).getTitle());
        // Both archives carry the same config and previews, so the second row gets its title from
        // that config and a wallpaper file that exists on disk.
        assertTrue(new File(stored.get(1).getWallpaperPath()).isFile());
    }

    /** The applied theme's wallpaper is what the app lock screen and the screen lock load; else the default. */
    @Test
    public void lockScreensLoadAppliedWallpaper() throws Exception {
        ThemeInfo theme = installTheme("com.tormevo.theme.cobalt");
        AppSettings.getInstance().putString(KEY, theme.getPackageName());
        AppSettings.getInstance().putString("lock_type", "lock_pin");
        installLauncherApp("com.example.bank", "Bank");
        // The lock screen is opened for an installed launcher app named in the lockPackageName
        // extra.
        Intent intent = new Intent().putExtra("lockPackageName", "com.example.bank");
        Activity lock = Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
        Uri wallpaper = Uri.fromFile(new File(theme.getWallpaperPath()));
        assertEquals(wallpaper, picassoRequest(lock.findViewById(R.id.wallpaperIv)).uri);
        // the system's sticky battery state, which the screen lock reads
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The screen-lock view is built directly, with the lock activity as its context, and must
        // request the same wallpaper file.
        LockScreenView screen = new LockScreenView(lock);
        assertEquals(wallpaper, picassoRequest(screen.findViewById(R.id.wallpaperIv)).uri);

        // A package name with no DAO row falls back to the default wallpaper resource.
        AppSettings.getInstance().putString(KEY, "com.tormevo.theme.deleted");
        screen = new LockScreenView(lock);
        assertEquals(R.mipmap.ic_wallpaper_screenlock_default,
                picassoRequest(screen.findViewById(R.id.wallpaperIv)).resourceId);
    }

    /** Server down: the online tab stays empty, its spinner on. */
    @Test
    public void serverDownLeavesOnlineTabEmpty() throws Exception {
        server.stop();
        server = null;
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The failure is observed through the fragment's "onFailure" log entry, since nothing else
        // on screen changes.
        waitUntil(() -> ShadowLog.getLogsForTag("OnlineThemeFragment").stream().anyMatch(l -> "onFailure".equals(l.msg)));
        idle();
        assertEquals(0, ((PullToRefreshGridView) activity.findViewById(R.id.themePtrGridView)).getRefreshableView().getCount());
        // The grid stays empty and the loading image stays visible after the failure.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingIv).getVisibility());
    }

    /** theme3: a theme zip in another package's assets is unpacked, paths set; entries leaving the folder skipped. */
    @Test
    public void extractorInstallsFromPackageAssets() throws Exception {
        byte[] png = Files.readAllBytes(new File(THEMES, "com.tormevo.theme.dune/preview1.png").toPath());
        // The archive holds a directory entry, files under it, the thumbnail and wallpaper names,
        // and "../escape.png", whose path leads out of the target folder.
        byte[] theme = zip("icon/", null, "icon/lock.png", png, "preview_thumb.png", png,
                "slide_wallpaper.png", png, "../escape.png", png);
        File apk = new File(app().getCacheDir(), "pack.apk");
        // The theme zip is stored as an asset inside a second zip that plays the package's APK.
        Files.write(apk.toPath(), zip("assets/themes/pack.zip", theme));
        String pkg = "com.example.themepack";
        installLauncherApp(pkg, "Pack");
        ApplicationInfo ai = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo;
        // Pointing the installed package's source paths at that file is how the extractor reaches
        // the package's assets.
        ai.sourceDir = ai.publicSourceDir = apk.getAbsolutePath();

        ThemeInfo info = new ThemeInfo();
        info.setPackageName(pkg);
        assertTrue(ThemeExtractor.install(app(), new ThemeResource(pkg, "themes/pack.zip", "Pack"), info).isSuccess());
        File dir = new File(app().getFilesDir(), ".theme/" + pkg);
        // The icon path is the unpacked "icon" folder, not a file within it.
        assertEquals(new File(dir, "icon").getAbsolutePath(), info.getIconPath());
        // Only preview_thumb.png becomes a preview, so the list has a single entry.
        assertEquals(Collections.singletonList(new File(dir, "preview_thumb.png").getAbsolutePath()), info.getPreviewList());
        assertEquals(new File(dir, "slide_wallpaper.png").getAbsolutePath(), info.getWallpaperPath());
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "icon/lock.png").toPath()));
        // "../escape.png" would land one level up, directly under .theme; it must not be written
        // there.
        assertFalse(new File(app().getFilesDir(), ".theme/escape.png").exists());
        // An asset name absent from the package makes install report failure.
        assertFalse(ThemeExtractor.install(app(), new ThemeResource(pkg, "themes/none.zip", "x"), info).isSuccess());
    }

    // A theme as the downloader leaves it: the stand-in's previews under files/.theme/<pkg>, and a row.
    private static ThemeInfo installTheme(String pkg) throws Exception {
        File dir = new File(app().getFilesDir(), ".theme/" + pkg);
        dir.mkdirs();
        List<String> previews = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File file = new File(dir, "preview" + i + ".png");
            // Preview files come from the theme server's folder, so the package name must have a
            // folder there with preview1.png to preview3.png.
            Files.copy(new File(THEMES, pkg + "/" + file.getName()).toPath(), file.toPath());
            previews.add(file.getAbsolutePath());
        }
        // The package name doubles as the title, and the first preview is the wallpaper path that
        // the lock screens load.
        ThemeInfo info = new ThemeInfo(null, pkg, pkg, "", dir.getPath(), previews.get(0), previews, "", "", "");
        app().getDaoSession().getThemeInfoDao().insert(info);
        return info;
    }

    private static String applied() {
        return AppSettings.getInstance().getString(KEY);
    }

    private static GridView localGrid(Activity activity) {
        // Layout runs first so the grid's children exist for getChildAt.
        layout(activity);
        return activity.findViewById(R.id.themeGridView);
    }

    private static void assertMarks(Activity activity, int... visibility) {
        GridView grid = localGrid(activity);
        for (int i = 0; i < visibility.length; i++) {
            // Children are indexed from the first visible item, so this assumes the grid is
            // scrolled to the top and every checked item is on screen.
            assertEquals("item " + i, visibility[i], grid.getChildAt(i).findViewById(R.id.applyIv).getVisibility());
        }
    }

    private static Activity openViewer(Activity themes, int position, Class<? extends Activity> type) {
        return tap(themes, localGrid(themes), position, type);
    }

    // Taps the grid's item and starts the activity it asked for.
    private static <T extends Activity> T tap(Activity activity, GridView grid, int position, Class<T> type) {
        // Selecting the position and laying out makes that item a child; its child index is
        // position minus the first visible position, e.g. 11 − 8 = 3 if the grid starts at item 8.
        grid.setSelection(position);
        layout(activity);
        // The click goes to the item view itself, so the item view's own click handling is what
        // starts the activity.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent is replayed so the viewer sees exactly the extras the grid sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px is 360 x 640 dp at the xhdpi density that @Config selects.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    // A finger dragged 600 px up over the view.
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts 50 px above the bottom edge and ends 600 px higher; all events share one
        // timestamp.
        float y = view.getHeight() - 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy : new int[]{50, 200, 400, 600}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    // The request Picasso holds for the view (not delivered while the looper clock stands still).
    static Request picassoRequest(ImageView view) {
        // Picasso keeps pending loads in a map keyed by target view; a missing entry means nothing
        // was asked to load into it.
        Map<Object, Object> actions = ReflectionHelpers.getField(Picasso.with(view.getContext()), "targetToAction");
        assertNotNull("no Picasso load into the view", actions.get(view));
        // The action's request holds either the URI or the resource id, which the tests compare.
        return ReflectionHelpers.getField(actions.get(view), "request");
    }

    // Zip of name/content pairs; a null content makes a directory entry.
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come in name/content pairs; an odd count would read past the end of the
            // array.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                // A null content writes only the entry header, so names ending in "/" become
                // directory entries.
                if (entries[i + 1] != null) {
                    zip.write((byte[]) entries[i + 1]);
                }
            }
        }
        // The bytes are taken after try-with-resources has closed the stream, which writes the
        // central directory; before that the archive would be incomplete.
        return bytes.toByteArray();
    }
}
