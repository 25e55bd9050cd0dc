/*
 * Callback that receives the tapped item view and its adapter position.
 */
package com.oblazo.freepicsearch.view;

import android.view.View;

public interface ItemClickListener {
  void onItemClick(View view, int position);
}
