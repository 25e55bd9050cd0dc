/*
 * Feeds hand-written JSON replies to the three SearchProvider implementations and checks what
 * their getters read back. The reply shapes differ per service, so the providers and their replies
 * are kept in matching index order: Pixabay, Unsplash, Pexels.
 */
package com.oblazo.freepicsearch.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProvidersTest {
    private final SearchProvider[] providers = {
            new PixabayProvider("k"), new UnsplashProvider("c"), new PexelsProvider("p")};

    @Test
    public void aBadReplyResetsToNoItemsAndMissingFieldsGiveEmptyOrZero() {
        // Each reply has a total of 7 and one empty item, so the count comes from the array length
        // and every field read from the item falls back to zero or the empty string.
        String[] replies = {"{\"totalHits\":7,\"hits\":[{}]}", "{\"total\":7,\"results\":[{}]}",
                "{\"total_results\":7,\"photos\":[{}]}"};
        for (int i = 0; i < 3; i++) {
            SearchProvider provider = providers[i];
            provider.parse(replies[i]);
            assertEquals(7, provider.getTotal());
            assertEquals(1, provider.getCount());
            assertEquals(0, provider.getWidth(0) + provider.getHeight(0));
            // getPhotographer(5) asks past the single item and is still expected to give an empty
            // string rather than throw.
            assertEquals("", provider.getPhotographer(0) + provider.getThumbUrl(0) + provider.getLargeUrl(0)
                    + provider.getPageUrl(0) + provider.getDownloadUrl(0) + provider.getPhotographer(5));
            // A reply that is not JSON must clear the previous parse: total and count drop back to
            // zero.
            provider.parse("<html>Service unavailable</html>");
            assertEquals(0, provider.getTotal());
            assertEquals(0, provider.getCount());
        }
    }

    @Test
    public void eachProviderReadsItsOwnFieldsNestedOrNot() {
        providers[0].parse("{\"totalHits\":1,\"hits\":[{\"imageWidth\":640,\"imageHeight\":480,\"user\":\"ann\","
                + "\"previewURL\":\"t\",\"largeImageURL\":\"l\",\"pageURL\":\"p\"}]}");
        providers[1].parse("{\"total\":1,\"results\":[{\"width\":640,\"height\":480,"
                + "\"user\":{\"name\":\"Ann Lee\",\"username\":\"annlee\"},\"urls\":{\"thumb\":\"t\",\"regular\":\"l\"},"
                + "\"links\":{\"html\":\"p\",\"download_location\":\"d\"}}]}");
        providers[2].parse("{\"total_results\":1,\"photos\":[{\"width\":640,\"height\":480,\"photographer\":\"ann\","
                + "\"url\":\"p\",\"src\":{\"tiny\":\"t\",\"large2x\":\"l\"}}]}");
        // Only the Unsplash provider joins name and username and yields a download URL; the other
        // two end with an empty download URL, hence the trailing space.
        String[] expected = {"ann t l p ", "Ann Lee (annlee) t l p d", "ann t l p "};
        for (int i = 0; i < 3; i++) {
            SearchProvider provider = providers[i];
            assertEquals(640 * 480, provider.getWidth(0) * provider.getHeight(0));
            assertEquals(expected[i], provider.getPhotographer(0) + " " + provider.getThumbUrl(0) + " "
                    + provider.getLargeUrl(0) + " " + provider.getPageUrl(0) + " " + provider.getDownloadUrl(0));
        }
        // Without a username the Unsplash photographer is expected to be empty, not just the name.
        providers[1].parse("{\"total\":1,\"results\":[{\"user\":{\"name\":\"Ann Lee\"}}]}");
        assertEquals("", providers[1].getPhotographer(0));
    }
}
