/*
 * Loads the user's collected works and shows their covers in a two-column RecyclerView grid, with
 * each cover opening VideoActivity at its place in the list. The request starts from onCreateView.
 * Only its success callback sets the layout manager, builds workBeans from the JSON data array via
 * Gson and attaches a new adapter. The flow matches the service tab except for the request path,
 * item layout and column count.
 */
package com.zalvania.businessmanage.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalvania.businessmanage.Home.Bean.HomeVideoBean;
import com.zalvania.businessmanage.Public.BaseFragment;
import com.zalvania.businessmanage.R;
import com.zalvania.businessmanage.Utils.OkHttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionWorkFragment extends BaseFragment {

    private View view;
    private RecyclerView recyclerView;
    private CollectionWorkAdapter workAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Assigned a new ArrayList on each successful response. The adapter holds the same instance
     * and hands it to VideoActivity.
     */
    private List<HomeVideoBean> workBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_collection_work, container, false);
        initViews();
        loadWorkListDatas();
        return view;
    }
    private void initViews() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }


    /**
     * 获取数据列表
     */
    private void loadWorkListDatas(){
        // The token field from BaseFragment goes with the request, and the callback below handles
        // both outcomes.
        OkHttpUtils.getInstance(getActivity()).asyncGet("http://business.example:8285/rest/collect/works", token, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String json) {
                Log.i("作品收藏列表+++++++++++++++++", json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    // Only code 1 counts as success. optInt turns a missing code into 0, which
                    // shows the server message as a toast while the fragment is still attached.
                    if (code == 1) {
                        JSONArray dataArraay = object.optJSONArray("data");
                        Gson gson = new Gson();

                        workBeans = new ArrayList<>();
                        for (int i = 0; i < dataArraay.length(); i++){
                            // Each element goes back to a JSON string so Gson can fill a
                            // HomeVideoBean from it.
                            JSONObject item = dataArraay.optJSONObject(i);
                            HomeVideoBean bean = gson.fromJson(item.toString(), HomeVideoBean.class);
                            workBeans.add(bean);
                        }

                        // Two columns per row, against three on the service tab.
                        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        workAdapter = new CollectionWorkAdapter(workBeans);
                        recyclerView.setAdapter(workAdapter);
                        workAdapter.notifyDataSetChanged();

                    }else if (getActivity() != null){
                        // 失败
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Parsing failures are only logged, and the grid is left unchanged.
                    e.printStackTrace();
                }

            }

            // Network errors leave the grid empty with no message.
            @Override
            public void onError(Request request, IOException e) {
            }
        });
    }
    public class CollectionWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<HomeVideoBean> list;
        public CollectionWorkAdapter(List<HomeVideoBean> videoBeans) {
            list = videoBeans;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell inflates item_collection_work with the parent passed, so its layout params
            // apply without attaching it yet.
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_collection_work, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HomeVideoBean bean = list.get(position);
            Log.i("i", "作品图片1---" + bean.graph);
            // Skips the image load when graph is null or empty.
            if(bean.graph != null && bean.graph.length() > 0) {
                Picasso.with(getContext()).load(bean.graph).into(((ViewHolder) holder).iv_cover);
                Log.i("i", "作品图片---" + bean.graph);
            }

            // 点击进入视频页面
            ((ViewHolder) holder).iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    // The cast works because the list is the ArrayList built in the callback.
                    // Together with the position, it lets VideoActivity open at the tapped cover.
                    intent.putExtra("list", (Serializable)list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_cover;

            public ViewHolder(View view) {
                super(view);
                iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            }
        }
    }
}
