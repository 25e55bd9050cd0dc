/*
 * Adapts an Unsplash photo search to SearchProvider: the client id goes in the URL, parse keeps
 * the total and results array, and the getters read per-result fields, several from nested user,
 * urls and links objects. Nested objects come back from getStringField as JSON text and are parsed
 * again. parse must precede getCount, since results is null until then.
 */
package com.oblazo.freepicsearch.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsplashProvider extends SearchProvider {
    int total;
    JSONObject root;
    JSONArray results;
    private String clientId;

    public UnsplashProvider(String clientId) {
        this.clientId = clientId;
        authorization = "";
    }

    @Override
    public String buildUrl(String query, int page, int perPage) {
        return "https://api.unsplash.com/search/photos/?client_id=" + clientId + "&query=" + query + "&page=" + page + "&per_page=" + perPage;
    }

    @Override
    public void parse(String json) {
        // Resetting first means a body that fails to parse leaves total 0 and an empty results
        // array, not the last search's data.
        root = null;
        total = 0;
        results = new JSONArray();
        try {
            root = new JSONObject(json);
            total = root.getInt("total");
            results = root.getJSONArray("results");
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
        return results.length();
    }

    private String getStringField(int pos, String name) {
        try {
            return results.getJSONObject(pos).getString(name);
        } catch (Exception e) {
            return "";
        }
    }

    private int getIntField(int pos, String name) {
        try {
            return results.getJSONObject(pos).getInt(name);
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
        try {
            JSONObject user = new JSONObject(getStringField(pos, "user"));
            // Joins display name and handle, so name "A" and username "b" give "A (b)"; if either
            // is missing the whole result is "".
            return user.getString("name") + " (" + user.getString("username") + ")";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getThumbUrl(int pos) {
        try {
            return new JSONObject(getStringField(pos, "urls")).getString("thumb");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getPageUrl(int pos) {
        try {
            return new JSONObject(getStringField(pos, "links")).getString("html");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getLargeUrl(int pos) {
        try {
            return new JSONObject(getStringField(pos, "urls")).getString("regular");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getDownloadUrl(int pos) {
        try {
            // Unlike the other two providers, this returns a real value: the
            // links.download_location entry, or "" when absent.
            return new JSONObject(getStringField(pos, "links")).getString("download_location");
        } catch (Exception e) {
            return "";
        }
    }
}
