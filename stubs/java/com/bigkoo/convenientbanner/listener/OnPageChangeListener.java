/*
 * Stand-in for ConvenientBanner's page change listener (RecyclerView-based, 2.1.x-style): the pager's
 * scroll events and the page that became selected.
 */
package com.bigkoo.convenientbanner.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnPageChangeListener {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onPageSelected(int position);
}
