/*
 * Two-argument function that fetches one page of purchased items through the stored ApiService.
 * The arguments are unboxed as page number and page size. Kind 0 then requests books, 1 courses
 * and any other value podcasts.
 */
package com.qualavo.app;

import functions.Function2;

public final class PurchasedFetchFunction implements Function2 {
    public final ApiService service;
    public final int kind;

    public PurchasedFetchFunction(ApiService apiService, int k) {
        this.kind = k;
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
                return PurchasedContentFetcher$fetchEverything$2$booksDeferred$1.requestMyBooks(service, pageNumber, perPage);
            case 1:
                return PurchasedContentFetcher$fetchEverything$2$coursesDeferred$1.requestMyCourses(service, pageNumber, perPage);
            default:
                return PurchasedContentFetcher$fetchEverything$2$podcastsDeferred$1.requestMyPodcasts(service, pageNumber, perPage);
        }
    }
}
