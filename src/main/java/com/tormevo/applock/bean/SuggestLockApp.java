/*
 * Supplies the built-in package names that the app proposes for locking, and maps known packages
 * to a localized summary string. getSuggestList splits a '#'-separated constant into a fresh list.
 * getSummary looks a package up in a map that the static block builds once from two parallel
 * arrays of package names and string resource ids. Summaries are read through the application-wide
 * context, so that context must be available before getSummary runs.
 */
package com.tormevo.applock.bean;

import android.content.Context;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestLockApp {
    /**
     * Entries are separated by '#', and the concatenation breaks some names across lines, so a
     * misplaced '#' would split or merge names; some packages occur more than once.
     */
    private static final String sSuggestList = "com.instagram.android#com.facebook.katana#com.facebook" +
            ".lite#com.whatsapp#com.facebook.orca#jp.naver.line.android#com.google.android.youtube#com.skype" +
            ".raider#com.snapchat.android#com.viber.voip#com.vkontakte.android#com.google.android.gm#jp.co" +
            ".yahoo.android.ymail#com.twitter.android#com.google.android.apps" +
            ".photos#kik.android#com.google.android.talk#com.amazon" +
            ".mShop.android.shopping#com.tencent.mm#com.tencent.mobileqq#com.tencent" +
            ".qqlite#com.android.email#com.android.gallery#com.jb" +
            ".gosms#com.instagram.android#com.facebook.orca#com.viber.voip#kik" +
            ".android#com.sec.android.gallery3d#com.facebook.katana#jp.naver.line.android#com.whatsapp#com" +
            ".tencent.mobileqq#com.android.mms#com.android.settings#com.tencent.mm#com.android" +
            ".gallery3d#com.android.vending#com.android.contacts#com.qzone#com.cooliris.media#com.android" +
            ".phone#com.qvod.player#com.tencent.mtt";


    /**
     * Returns a new, modifiable ArrayList on each call, so callers can change it without touching
     * the shared constant; entries keep their string order, repeats included.
     */
    public static List<String> getSuggestList() {
        List<String> result = new ArrayList<>();
        result.addAll(Arrays.asList(sSuggestList.split("#")));
        return result;
    }

    /**
     * Parallel to sSummaryIds: the name at each index pairs with the resource id at the same
     * index, so both arrays must be edited together and kept in the same order.
     */
    private static String[] sPkgNames = {"com.jb.gosms", "com.qzone", "com.qvod.player", "com.viber.voip"
            , "kik.android", "com.tencent.mm", "com.whatsapp", "com.tencent.mtt", "com.tencent.mobileqq",
            "jp.naver.line.android", "com.instagram.android", "com.facebook.orca", "com.facebook.katana",
            "com.android.mms", "com.android.settings", "com.android.vending", "com.sec.android.gallery3d",
            "com.android.gallery3d", "com.android.contacts", "com.cooliris.media", "com.android.phone",
            "com.facebook.lite", "com.google.android.youtube", "com.skype.raider", "com.snapchat" +
            ".android",
            "com.vkontakte.android", "com.google.android.gm", "jp.co.yahoo.android.ymail",
            "com.twitter.android", "com.google.android.apps.photos", "com.google.android.talk", "com" +
            ".amazon.mShop.android.shopping", "com.tencent.qqlite", "com.android.email",
            "com.android.gallery"};

    private static int[] sSummaryIds = {R.string.com_jb_gosms, R.string.com_qzone, R.string
            .com_qvod_player, R.string.com_viber_voip, R
            .string.kik_android, R.string.com_tencent_mm, R.string.com_whatsapp, R.string
            .com_tencent_mtt, R.string.com_tencent_mobileqq, R.string.jp_naver_line_android,
            R.string.com_instagram_android, R.string.com_facebook_orca, R.string
            .com_facebook_katana, R.string
            .com_android_mms, R.string.com_android_settings, R.string.com_android_vending, R.string
            .com_sec_android_gallery3d, R.string.com_android_gallery3d, R.string
            .com_android_contacts, R.string.com_cooliris_media, R.string.com_android_phone, R.string
            .com_facebook_lite, R.string.com_google_android_youtube, R.string
            .com_skype_raider, R.string.com_snapchat_android, R.string
            .com_vkontakte_android, R.string.com_google_android_gm, R.string
            .jp_co_yahoo_android_ymail, R.string.com_twitter_android,
            R.string.com_google_android_apps_photos, R.string.com_google_android_talk, R.string
            .com_amazon_mShop_android_shopping,
            R.string.com_tencent_qqlite, R.string.com_android_email, R.string.com_android_gallery};

    /**
     * The static block below fills this once; a package listed twice in sPkgNames would keep the
     * id from its later position.
     */
    private static Map<String, Integer> sSummaryIdMap = new HashMap<>();

    static {
        int n = sPkgNames.length;
        // The loop runs over sPkgNames' length, so sSummaryIds needs at least that many entries or
        // class initialization fails with an index exception.
        for (int i = 0; i < n; i++) {
            sSummaryIdMap.put(sPkgNames[i], sSummaryIds[i]);
        }
    }

    /**
     * A package present in the map yields its own string, while an unknown or null package leaves
     * id at -1 and falls back to the generic third_app text.
     */
    public static String getSummary(String pkgName) {
        Context context = AppLockApplication.getContext();
        int id = -1;
        if (sSummaryIdMap.containsKey(pkgName)) {
            id = sSummaryIdMap.get(pkgName);
        }

        // Resource ids are positive, so the -1 default takes the fallback branch instead of
        // reaching getString.
        if (id > 0) {
            return context.getString(id);
        } else {
            return context.getString(R.string.third_app);
        }
    }

}
