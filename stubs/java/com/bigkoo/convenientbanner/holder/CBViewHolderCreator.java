/*
 * Stand-in for ConvenientBanner's page holder factory (2.1.x-style API): gives the page layout and a
 * Holder for an inflated page.
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
