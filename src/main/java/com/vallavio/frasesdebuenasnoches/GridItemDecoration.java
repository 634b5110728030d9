/*
 * Gives every grid cell the same inset on all four sides, read once in pixels from a dimension
 * resource, so neighbouring cells sit twice that spacing apart.
 */
package com.vallavio.frasesdebuenasnoches;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a small gap around each grid cell
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
  private final int spacing;

  public GridItemDecoration(Context context) {
    spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(spacing, spacing, spacing, spacing);
  }
}
