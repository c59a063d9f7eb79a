/*
 * Gives every RecyclerView item a bottom gap of space pixels and sets only the bottom offset.
 */
package com.minobex.uzlearning.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applies to every item, the last one included, so the list also ends with the gap.
        outRect.bottom = space;
    }
}
