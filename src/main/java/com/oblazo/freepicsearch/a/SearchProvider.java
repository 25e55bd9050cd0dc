/*
 * Contract shared by the search services: buildUrl makes the request for one page, parse takes the
 * response body, and the count and per-index getters then describe items 0 to getCount() - 1.
 */
package com.oblazo.freepicsearch.a;

public abstract class SearchProvider {
    /**
     * The Authorization header sent with each request; "" sends none.
     */
    public String authorization;

    public abstract String buildUrl(String query, int page, int perPage);

    public abstract void parse(String json);

    public abstract int getTotal();

    public abstract int getCount();

    public abstract int getHeight(int i);

    public abstract int getWidth(int i);

    public abstract String getPhotographer(int i);

    public abstract String getThumbUrl(int i);

    public abstract String getPageUrl(int i);

    public abstract String getLargeUrl(int i);

    public abstract String getDownloadUrl(int i);

}
