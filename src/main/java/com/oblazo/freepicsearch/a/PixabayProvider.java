/*
 * Adapts a Pixabay search response to SearchProvider: the key travels as a URL parameter, parse
 * keeps totalHits and the hits array, and each getter reads a flat field of the hit at an index.
 * parse must run before getCount, as hits is null until then. Each field getter returns "" or 0
 * when the index or field is missing, and getDownloadUrl always returns "".
 */
package com.oblazo.freepicsearch.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PixabayProvider extends SearchProvider {
    int total;
    JSONObject root;
    JSONArray hits;
    private String apiKey;

    public PixabayProvider(String apiKey) {
        this.apiKey = apiKey;
        // No Authorization header: the key goes in the URL.
        authorization = "";
    }

    @Override
    public String buildUrl(String query, int page, int perPage) {
        return "https://pixabay.com/api/?key=" + apiKey + "&q=" + query + "&page=" + page + "&per_page=" + perPage;
    }

    @Override
    public void parse(String json) {
        // Clearing before parsing keeps a malformed body from leaving the previous search's total
        // or hits in place.
        root = null;
        total = 0;
        hits = new JSONArray();
        try {
            root = new JSONObject(json);
            total = root.getInt("totalHits");
            hits = root.getJSONArray("hits");
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public int getCount() {
        return hits.length();
    }

    /**
     * Out-of-range positions and absent fields are caught here, so callers get "" rather than an
     * exception.
     */
    private String getStringField(int pos, String name) {
        try {
            return hits.getJSONObject(pos).getString(name);
        } catch (Exception e) {
            return "";
        }
    }

    private int getIntField(int pos, String name) {
        try {
            return hits.getJSONObject(pos).getInt(name);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getHeight(int pos) {
        return getIntField(pos, "imageHeight");
    }

    @Override
    public int getWidth(int pos) {
        return getIntField(pos, "imageWidth");
    }

    @Override
    public String getPhotographer(int pos) {
        return getStringField(pos, "user");
    }

    @Override
    public String getThumbUrl(int pos) {
        return getStringField(pos, "previewURL");
    }

    @Override
    public String getPageUrl(int pos) {
        return getStringField(pos, "pageURL");
    }

    @Override
    public String getLargeUrl(int pos) {
        return getStringField(pos, "largeImageURL");
    }

    @Override
    public String getDownloadUrl(int i) {
        return "";
    }

}
