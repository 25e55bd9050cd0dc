package com.oblazo.freepicsearch.c;

/**
 * One search result, as SearchScreen fills it from a SearchProvider and ImageScreen shows it.
 */
public class ImageItem {
    public String source;
    public String author;
    public int width;
    public int height;
    public String thumbUrl;
    public String imageUrl;
    public String sourceUrl;
    /**
     * Unsplash's download location, requested once when the image is viewed; "" for the others.
     */
    public String apiUrl;
}
