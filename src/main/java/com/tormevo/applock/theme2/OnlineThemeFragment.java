/*
 * Lists online themes in a pull-to-refresh grid, fetched page by page from the theme API.
 * initViews wires the grid to an adapter over the themes list and starts the first load, and each
 * later pull calls loadThemes again. loadThemes sends lastThemeId as the cursor. A non-empty
 * success appends its themes, hides the spinner and moves the cursor to the last theme's id, so
 * the next pull asks for the following page. Every outcome ends the pull-to-refresh state.
 */
package com.tormevo.applock.theme2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormevo.applock.adapter.OnlineThemeAdapter;
import com.tormevo.applock.api.ApiCallback;
import com.tormevo.applock.api.ApiClient;
import com.tormevo.applock.bean.ThemeResponse;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.pulltorefresh.PullToRefreshBase;
import com.tormevo.applock.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.app.Fragment;

public class OnlineThemeFragment extends Fragment {
    private static final String TAG = OnlineThemeFragment.class.getSimpleName();
    private GridView gridView;
    /**
     * Backs the adapter directly and only grows, because loadThemes appends and nothing here
     * clears it.
     */
    private List<ThemeResponse.DataBean.ThemesBean> themes;
    private OnlineThemeAdapter themeAdapter;
    private PullToRefreshGridView refreshGridView;
    private ImageView loadingImage;

    private void initViews(View view) {
        refreshGridView = view.findViewById(R.id.themePtrGridView);
        gridView = refreshGridView.getRefreshableView();

        loadingImage = view.findViewById(R.id.loadingIv);
        // The spinner stays until the first non-empty page arrives in onSuccess.
        showLoading(loadingImage);

        themes = new ArrayList<>();
        themeAdapter = new OnlineThemeAdapter(getActivity(), themes);
        gridView.setAdapter(themeAdapter);

        // onRefresh fires for whichever pull direction the current mode allows. Once a response
        // has been handled the mode is PULL_FROM_END, so pulling at the bottom of the grid fetches
        // the next page.
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                loadThemes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });

        // The first request goes out with lastThemeId still at its initial "0".
        loadThemes();
    }

    // id of the last loaded theme, sent as the paging cursor of the next request
    private String lastThemeId = "0";

    private void loadThemes() {
        Map<String, String> params = new HashMap<>();
        params.put("themeId", lastThemeId);
        // Ten themes per page. For example, if the first page ends with a theme of id 42, the next
        // call sends themeId "42" with pageSize "10".
        params.put("pageSize", "10");
        params.put("platform", "cn");

        ApiClient.getInstance().getService().getThemes(params)
                .enqueue(new ApiCallback<ThemeResponse>() {
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(TAG, "onFailure");
                        // Without this the refresh header would stay in its loading state after a
                        // failed request.
                        refreshGridView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ThemeResponse themeResponse) {
                        // Only code 100 is handled. Any other code leaves the list and the spinner
                        // unchanged, and only ends the refresh.
                        if (themeResponse.getData().getCode() == 100) {
                            List<ThemeResponse.DataBean.ThemesBean> themeList = themeResponse.getData().getThemes();
                            if (themeList != null && themeList.size() > 0) {
                                themes.addAll(themeList);
                                themeAdapter.notifyDataSetChanged();
                                hideLoading(loadingImage);
                                // Switches pulls to the bottom end, so the next pull appends the
                                // following page.
                                refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                refreshGridView.onRefreshComplete();
                                ThemeResponse.DataBean.ThemesBean theme = themeList.get(themeList.size() - 1);
                                // The cursor changes only here, so an empty or failed page leaves
                                // it as it was and the next pull repeats the same request.
                                lastThemeId = String.valueOf(theme.getId());
                            } else {
                                refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                refreshGridView.onRefreshComplete();
                            }
                        } else {
                            refreshGridView.onRefreshComplete();
                        }
                    }
                });
    }

    public static OnlineThemeFragment newInstance(String text) {

        OnlineThemeFragment fragment = new OnlineThemeFragment();
        Bundle args = new Bundle();
        args.putString("name", text);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideLoading(ImageView loadingImage) {
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    private void showLoading(ImageView loadingImage) {
        loadingImage.setVisibility(View.VISIBLE);
        Animation loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        loadingImage.setAnimation(loadingAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        View root = inflater.inflate(R.layout.fragment_theme_online, null);
        initViews(root);
        return root;
    }

}
