/*
 * Searches one of three image providers and shows the results in a three-column grid that keeps
 * paging as the user scrolls. The static provider, set before launch, selects the SearchProvider
 * in onCreate. onCreateOptionsMenu builds the grid and hooks up the search box, and performSearch
 * resets the list and requests the first page. A scroll listener requests further pages when the
 * last item comes into view. Each Volley response is parsed by the provider and appended as
 * ImageItem objects. Tapping an item hands it to ImageScreen through a static field and starts
 * that screen for a result, which Screen forwards back.
 */
package com.oblazo.freepicsearch.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.a.PexelsProvider;
import com.oblazo.freepicsearch.a.PixabayProvider;
import com.oblazo.freepicsearch.a.SearchProvider;
import com.oblazo.freepicsearch.a.UnsplashProvider;
import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.c.ImageItem;
import com.oblazo.freepicsearch.d.InterstitialAds;
import com.oblazo.freepicsearch.d.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchScreen extends Screen {
  /**
   * Static, so the last query and provider survive between instances; onCreate refills the search
   * box with query.
   */
  public static String query = "";
  public static String provider = "";

  /**
   * page counts the pages already loaded, and the next request asks for page + 1 with perPage
   * results.
   */
  int perPage = 60, page = 0;
  EditText searchInput;

  List<ImageItem> images;
  ImageAdapter adapter;
  LinearLayoutManager layoutManager;

  SearchProvider searchApi;
  Request<String> pageRequest;

  /**
   * Starts true so a page can load the first time the end of the list is reached. It is cleared
   * when a request is made and set again only when the user starts dragging while no loading
   * overlay shows, so one drag requests at most one page.
   */
  private boolean loading = true;
  int visibleCount, totalCount, firstVisible;


  private void setupScrollListener() {
    final RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
            && findViewById(R.id.rlLoading).getVisibility() != View.VISIBLE)
          loading = true;
      }


      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleCount = layoutManager.getChildCount();
        totalCount = layoutManager.getItemCount();
        firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (loading) {
          // The last item is visible when the first visible position plus the visible count equals
          // the item count; for example, 60 items with position 48 first and 12 shown gives 60.
          if ((visibleCount + firstVisible) == totalCount) {
            loading = false;
            loadNextPage();
          }
        }
      }
    });
  }


  void onSearchResults(String data) {
    searchApi.parse(data);
    // The results-found toast appears only for the first page, while the list is still empty.
    if (images.size() == 0)
      showToast(getString(R.string.results_found, searchApi.getTotal() + ""));
    // An empty result leaves page unchanged, so page only advances when items are added.
    if (searchApi.getTotal() == 0 || searchApi.getCount() == 0)
      return;

    page++;
    int count = searchApi.getCount();
    for (int i = 0; i < count; i++) {
      ImageItem ii = new ImageItem();
      ii.source = provider;
      ii.width = searchApi.getWidth(i);
      ii.height = searchApi.getHeight(i);
      ii.author = searchApi.getPhotographer(i);
      ii.thumbUrl = searchApi.getThumbUrl(i);
      ii.imageUrl = searchApi.getLargeUrl(i);
      ii.apiUrl = searchApi.getDownloadUrl(i);
      ii.sourceUrl = searchApi.getPageUrl(i);
      images.add(ii);
    }

    adapter.notifyDataSetChanged();
  }


  void performSearch() {
    query = searchInput.getText().toString();
    // Unsplash and Pexels need a query, so an empty one shows the hint instead; Pixabay searches
    // even with an empty query.
    if (provider.equals("Unsplash") && query.equals("")) {
      showToast(getString(R.string.search_hint__unsplash));
      return;
    } else if (provider.equals("Pexels") && query.equals("")) {
      showToast(getString(R.string.search_hint__pexels));
      return;
    }

    page = 0;
    // The previous request is cancelled so a late response does not add old results to the new
    // list that setupRecycler creates.
    if (pageRequest != null) pageRequest.cancel();
    closeSoftKeyboard(searchInput);
    setupRecycler();
    loadNextPage();
    AppState.getScreen().logSearch(query);
  }


  public void loadNextPage() {
    // Paging stops once the list holds the provider's reported total, for example a total of 120
    // after two pages of 60.
    if (page > 0 && images.size() == searchApi.getTotal())
      return;

    String url = searchApi.buildUrl(query, page + 1, perPage);
    logScreenEvent(url);
    Request<String> sr = new StringRequest(Request.Method.GET, url,
        response -> {
          findViewById(R.id.rlLoading).setVisibility(View.GONE);
          onSearchResults(response);
        }, error -> {
      findViewById(R.id.rlLoading).setVisibility(View.GONE);
      showToast("ERROR: " + error.toString());
    })
    {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError
      {
        Map<String, String> params = new HashMap<String, String>();
        // The Authorization header is sent only when the provider supplies a non-empty value.
        if (!searchApi.authorization.equals(""))
          params.put("Authorization", searchApi.authorization);
        return params;
      }
    };
    findViewById(R.id.rlLoading).setVisibility(View.VISIBLE);

    // Responses are not cached, and pageRequest keeps this request so that a new search can cancel
    // it.
    sr.setShouldCache(false);
    pageRequest = sr;
    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, "com.oblazo.freepicsearch");
  }


  void setupRecycler() {
    // Each call replaces the list and the adapter, so any earlier results are dropped from the
    // grid.
    images = new ArrayList<>();
    adapter = new ImageAdapter(images, new ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Static handoff of the tapped item. startScreen uses requestCode, so a result from the
        // image screen is forwarded by Screen.onActivityResult.
        ImageScreen.photo = SearchScreen.this.images.get(position);
        startScreen(ImageScreen.class, requestCode);
      }
    });

    layoutManager = new GridLayoutManager(this, 3);
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);
    setupScrollListener();
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivClearText: {
        EditText edText = findViewById(R.id.etSearchTerm);
        edText.setText("");
        break;
      }

      case R.id.ivSearch: {
        performSearch();
        break;
      }
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_search);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(provider + " - " + getString(R.string.search));
    ((EditText) findViewById(R.id.etSearchTerm)).setText(query);

    // searchApi is set only when provider matches one of these three names.
    if (provider.equals("Pixabay")) searchApi = new PixabayProvider(AppState.pixabayKey);
    if (provider.equals("Unsplash")) searchApi = new UnsplashProvider(AppState.unsplashKey);
    if (provider.equals("Pexels")) searchApi = new PexelsProvider(AppState.pexelsKey);
    // The interstitial ad is prepared only when the app is not ad-free.
    if (!AppState.adFree) InterstitialAds.prepare();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The grid and search box are wired up here, after setContentView in onCreate has created the
    // views.
    setupRecycler();

    searchInput = findViewById(R.id.etSearchTerm);
    if (provider.equals("Pixabay")) searchInput.setHint(getString(R.string.search_hint__pixabay));
    if (provider.equals("Unsplash")) searchInput.setHint(getString(R.string.search_hint__unsplash));
    if (provider.equals("Pexels")) searchInput.setHint(getString(R.string.search_hint__pexels));

    searchInput.setOnEditorActionListener((v, actionId, event) -> {
        // The keyboard's search action runs the same search as the search icon.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          performSearch();
          return true;
        }
        return false;
    });

    return true;
  }
}
