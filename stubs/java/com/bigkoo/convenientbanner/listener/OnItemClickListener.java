/*
 * Stand-in for ConvenientBanner's page click listener: told the position of the tapped page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
