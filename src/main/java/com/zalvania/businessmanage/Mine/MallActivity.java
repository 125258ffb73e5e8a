/*
 * Builds a mall screen as a two-level RecyclerView. The outer vertical list has exactly one row,
 * made from a single empty-string item that MallViewAllBinder binds. That row holds an order area
 * and an inner two-column grid. Each time the outer row binds, it refills the grid with ten new
 * MallBean objects, which MallViewBinder inflates from item_mall. Tapping the all-orders area
 * opens MyOrderActivity, and the back area finishes the activity.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvania.businessmanage.Mine.Bean.MallBean;
import com.zalvania.businessmanage.Public.BaseActivity;
import com.zalvania.businessmanage.R;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

public class MallActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come first: it calls setContentView and finds recyclerView, and
        // setUpDatas needs both.
        super.onCreate(savedInstanceState);
        initViews();
        setUpDatas();
    }


    private void initViews() {
        setContentView(R.layout.activity_mall);
        RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
    }

    private void setUpDatas() {
        // The raw list holds one empty string only so that the adapter has one item to map to
        // MallViewAllBinder. The binder never reads the string's content.
        List list = new ArrayList<>();
        list.add("");
        adapter=new MultiTypeAdapter();
        adapter.setItems(list);
        // Registration goes by item class, so every String item is drawn by MallViewAllBinder. The
        // adapter is attached to the RecyclerView only after this registration.
        adapter.register(String.class,new MallViewAllBinder());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.layout_back:
                finish();
                break;


            default:
                break;
        }
    }

    //第一层
    public class MallViewAllBinder extends ItemViewBinder<String, MallViewAllBinder.ViewHolder> {
        /**
         * Inflates item_mall_all with the parent for layout params but attachToRoot false, as
         * RecyclerView requires.
         */
        @NonNull
        @Override
        protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View root = inflater.inflate(R.layout.item_mall_all, parent, false);
            return new ViewHolder(root);
        }

        /**
         * Every bind sets a new list of ten MallBean objects on the inner adapter, so rebinding
         * the outer row replaces the grid contents rather than appending to them. For example, two
         * binds still leave ten cells, not twenty.
         */
        @Override
        protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull String item) {

            //我的订单
            holder.layout_order_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(MallActivity.this,MyOrderActivity.class);
                    startActivity(intent);
                }
            });

            List list = new ArrayList<>();
            for (int i=0;i<10;i++){
                list.add(new MallBean());
            }
            holder.allAdapter.setItems(list);
            holder.allAdapter.notifyDataSetChanged();
        }

        /**
         * The inner adapter and grid layout manager are built once per holder, not per bind. A
         * recycled outer row keeps its inner RecyclerView setup, and only its items change.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView allRecyclerView;
            private MultiTypeAdapter allAdapter;
            private RelativeLayout layout_order_all;
            private RelativeLayout layout_order_0;
            private RelativeLayout layout_order_1;
            private RelativeLayout layout_order_2;
            private RelativeLayout layout_order_3;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                allRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
                layout_order_all=(RelativeLayout)itemView.findViewById(R.id.layout_order_all);
                layout_order_0=(RelativeLayout)itemView.findViewById(R.id.layout_order_0);
                layout_order_1=(RelativeLayout)itemView.findViewById(R.id.layout_order_1);
                layout_order_2=(RelativeLayout)itemView.findViewById(R.id.layout_order_2);
                layout_order_3=(RelativeLayout)itemView.findViewById(R.id.layout_order_3);
                allAdapter=new MultiTypeAdapter();
                // MallBean items map to MallViewBinder. The grid's adapter starts with no items
                // and gets them in onBindViewHolder.
                allAdapter.register(MallBean.class,new MallViewBinder());

                //网格 --2列
                allRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
                allRecyclerView.setAdapter(allAdapter);
            }
        }
    }

    //第二层
    public class MallViewBinder extends ItemViewBinder<MallBean, MallViewBinder.ViewHolder> {
        /**
         * Each grid cell is inflated from item_mall without attaching it to the parent.
         */
        @NonNull
        @Override
        protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View root = inflater.inflate(R.layout.item_mall, parent, false);
            return new ViewHolder(root);
        }

        @Override
        protected void onBindViewHolder(@NonNull ViewHolder holder,@NonNull MallBean item) {

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_pic;
            TextView tv_title;
            LinearLayout layout_item;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

}
