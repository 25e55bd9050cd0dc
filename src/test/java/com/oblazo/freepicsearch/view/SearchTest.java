package com.oblazo.freepicsearch.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.oblazo.freepicsearch.AppRun;
import com.oblazo.freepicsearch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppRun {
    @Test
    public void pixabaySearchFillsTheGridAndOpensAnImage() throws Exception {
        MainActivity main = launch(new Intent());
        SearchScreen search = search(main, R.id.ivPixabay, "red nature");
        assertEquals("Pixabay - Search", search.getTitle().toString());
        assertEquals("41 results found", ShadowToast.getTextOfLatestToast());
        assertEquals(41, grid(search).getAdapter().getItemCount());
        ImageScreen image = view(search, 0);
        System.out.println(((TextView) image.findViewById(R.id.tvAuthor)).getText() + " "
            + ((TextView) image.findViewById(R.id.tvSourceDimensions)).getText() + " "
            + ((TextView) image.findViewById(R.id.tvDownloadedImageDimens)).getText() + " "
            + ((TextView) image.findViewById(R.id.tvPoweredBy)).getText());
        System.out.println(services.requests);
    }
}
