/*
 * Adapts a Pexels search response to the SearchProvider contract: buildUrl forms the request,
 * parse stores the body's total and photo array, and the getters read fields of the photo at an
 * index. The API key is kept in authorization rather than the URL. parse must run before getCount,
 * since photos is null until then.
 */
package com.oblazo.freepicsearch.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PexelsProvider extends SearchProvider {
    int total;
    JSONObject root;
    JSONArray photos;

    public PexelsProvider(String apiKey) {
        authorization = apiKey;
    }

    @Override
    public String buildUrl(String query, int page, int perPage) {
        return "https://api.pexels.com/v1/search?query=" + query + "&page=" + page + "&per_page=" + perPage;
    }

    @Override
    public void parse(String json) {
        // Resetting first means a failed parse reports zero results instead of the previous
        // response; if total_results reads but photos fails, total stays set while getCount is 0.
        root = null;
        total = 0;
        photos = new JSONArray();
        try {
            root = new JSONObject(json);
            total = root.getInt("total_results");
            photos = root.getJSONArray("photos");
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
        return photos.length();
    }

    /**
     * Any failure, such as an index outside 0 to getCount() - 1 or a missing field, yields "" here
     * and 0 in getIntField.
     */
    private String getStringField(int pos, String name) {
        try {
            return photos.getJSONObject(pos).getString(name);
        } catch (Exception e) {
            return "";
        }
    }

    private int getIntField(int pos, String name) {
        try {
            return photos.getJSONObject(pos).getInt(name);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getHeight(int pos) {
        return getIntField(pos, "height");
    }

    @Override
    public int getWidth(int pos) {
        return getIntField(pos, "width");
    }

    @Override
    public String getPhotographer(int pos) {
        return getStringField(pos, "photographer");
    }

    @Override
    public String getThumbUrl(int pos) {
        try {
            // The nested src object comes back from getStringField as JSON text and is parsed
            // again to read tiny; any failure gives "".
            return new JSONObject(getStringField(pos, "src")).getString("tiny");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getPageUrl(int pos) {
        return getStringField(pos, "url");
    }

    @Override
    public String getLargeUrl(int pos) {
        try {
            return new JSONObject(getStringField(pos, "src")).getString("large2x");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getDownloadUrl(int pos) {
        return "";
    }

}
