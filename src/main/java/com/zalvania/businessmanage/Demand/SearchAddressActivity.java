/*
 * Shows a list screen with a back button that closes the activity. The adapter reports a fixed
 * count of ten and returns each row as inflated from item_search_address. It reuses recycled rows
 * through a ViewHolder stored in the view's tag.
 */
package com.zalvania.businessmanage.Demand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;

public class SearchAddressActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private SearchAddressListViewAdapt adapt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // Runs after initViews, because it needs listView to be found already.
        setUpDatas();
    }

    private void initViews()
    {
        setContentView(R.layout.activity_search_address);
        listView = (ListView)findViewById(R.id.list_view);

        RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

    }

    private void setUpDatas() {

        adapt = new SearchAddressListViewAdapt();
        listView.setAdapter(adapt);
        adapt.notifyDataSetChanged();
    }

    class SearchAddressListViewAdapt extends BaseAdapter
    {

        @Override
        public int getCount() {
            // The count is fixed at ten and does not depend on any data.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            // The item for a row is its own position, boxed as an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the holder is
            // taken back from the tag.
            if (convertView==null)
            {
                convertView = LayoutInflater.from(SearchAddressActivity.this).inflate(R.layout.item_search_address,null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            return convertView;
        }

        class ViewHolder
        {
            TextView tv_title;
            TextView tv_time;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled, and it closes this activity.
        switch (v.getId())
        {
            case R.id.layout_back:
                finish();
                break;
        }
    }

}
