/*
 * Shows image results as thumbnails in a RecyclerView, loading each thumbnail URL with Picasso,
 * and reports a tap on an item to the supplied listener along with the item's current adapter
 * position. The list is held by reference, so items the owner adds show up once it calls
 * notifyDataSetChanged.
 */
package com.oblazo.freepicsearch.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.c.ImageItem;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
  private List<ImageItem> images;
  private ItemClickListener clickListener;

  public ImageAdapter(List<ImageItem> images, ItemClickListener clickListener) {
    this.images = images;
    this.clickListener = clickListener;
  }

  @Override
  public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated without attaching to the parent, because RecyclerView attaches item views itself.
    View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_of_images_from_api__item, parent, false);
    return new ImageHolder(view);
  }

  @Override
  public void onBindViewHolder(ImageHolder holder, int position) {
    String imageUrlLoadingPath = images.get(position).thumbUrl;
    // A recycled holder may still show, or still be loading, an earlier item's thumbnail. With an
    // empty URL the pending request is cancelled and the image cleared, so the old picture does
    // not come back.
    if (!imageUrlLoadingPath.equals("")) {
      Picasso.with(AppState.getAppContext())
              .load(imageUrlLoadingPath)
              .into(holder.imageView);
    } else {
      Picasso.with(AppState.getAppContext()).cancelRequest(holder.imageView);
      holder.imageView.setImageDrawable(null);
    }
  }

  @Override
  public int getItemCount() {
    return images.size();
  }

  class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView imageView;

    public ImageHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.ivImage);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The position is read with getAdapterPosition when the click happens, not captured when the
      // holder was bound.
      clickListener.onItemClick(view, getAdapterPosition());
    }
  }

}
