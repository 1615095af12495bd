/*
 * Ad source serving recommended-app items: updateAd empties the list and refills it from
 * AppRecommendIntentService, and checkAd reports an ad as available only when that list is
 * non-empty and adCount is positive.
 */
package com.garnolia.ad;

import android.content.Context;

import com.garnolia.ad.service.AppRecommendIntentService;

import java.util.ArrayList;

/**
 * 推荐应用广告源
 */
public final class RecommendAdSource extends AdBase {
    public int adCount = 0;

    ArrayList<AppRecommendIntentService.AppRecommendItem> recommendedAds = new ArrayList<>();

    public RecommendAdSource() {
    }

    @Override
    public final boolean checkAd() {
        return recommendedAds.size() > 0 && adCount > 0;
    }

    @Override
    public final Object getAd() {
        return super.getAd();
    }

    @Override
    public final void updateAd(Context ctx) {
        super.updateAd(ctx);
        // 需要加载
        recommendedAds.clear();
        // A load failure is printed and swallowed after the clear, so the list stays empty and
        // checkAd returns false.
        try {
            recommendedAds.addAll(AppRecommendIntentService.loadRecommendItems(ctx));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁当前的广告对象
     */
    @Override
    public final void destroy(Context ctx) {
        super.destroy(ctx);
    }
}
