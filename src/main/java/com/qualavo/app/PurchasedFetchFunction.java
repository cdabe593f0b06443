/*
 * Two-argument function that fetches one page of purchased items through the stored ApiService.
 * The arguments are unboxed as page number and page size. Kind 0 then requests books, 1 courses
 * and any other value podcasts.
 */
package com.qualavo.app;

import kotlin.jvm.functions.Function2;

public final class PurchasedFetchFunction implements Function2 {
    public final ApiService service;
    public final int kind;

    public PurchasedFetchFunction(ApiService apiService, int kind) {
        this.kind = kind;
        this.service = apiService;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Unboxing throws NullPointerException on a null argument and ClassCastException on a
        // non-Integer.
        int pageNumber = (Integer) p1;
        int perPage = (Integer) p2;
        switch (kind) {
            case 0:
                return PurchasedContentFetcher.requestMyBooks(service, pageNumber, perPage);
            case 1:
                return PurchasedContentFetcher.requestMyCourses(service, pageNumber, perPage);
            default:
                return PurchasedContentFetcher.requestMyPodcasts(service, pageNumber, perPage);
        }
    }
}
