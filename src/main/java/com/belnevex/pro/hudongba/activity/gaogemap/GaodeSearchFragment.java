/*
 * Shows a list of GaodeSearchEntity places supplied from outside through updateResults. When a row
 * is tapped, the fragment marks it as the selected one and posts its coordinates, codes and the
 * stored option number as an EventGaodeLocation on the BroadcastManager channel named
 * onEventBusGaodeLocation. The results list is handed to SearchResultAdapter by reference, so
 * updateResults refills it in place and only needs a notify. The instance is retained across
 * configuration changes, which keeps results and selectedOption while the view is rebuilt.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.service.entity.EventGaodeLocation;
import app.api.service.entity.GaodeSearchEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseFragment;
import com.belnevex.pro.hudongba.utils.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class GaodeSearchFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private SearchResultAdapter adapter;
    private List<GaodeSearchEntity> results  = new ArrayList<>();
    private ListView listView;
    /**
     * The option number from the last accepted updateResults call. It is sent with every click
     * event so that receivers can tell which list the place came from.
     */
    private int selectedOption = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps results and selectedOption across configuration changes.
        // onCreateView builds a new adapter over the same list.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gaodesearch_layout, null);
        bindViews(rootView);
        setupAdapter();
        return rootView;
    }
    private void setupAdapter(){
        // The adapter keeps this exact list, so updateResults only changes its contents and
        // notifies.
        adapter = new SearchResultAdapter(getActivity(),results);
        listView.setAdapter(adapter);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(View view){
        listView = view.findViewById(R.id.lv_updownlistview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the mark on every row, marks the tapped entity, posts it, then refreshes
                // so that only the tapped row shows the mark.
                adapter.clearFirstFlags();
                GaodeSearchEntity entity = (GaodeSearchEntity) parent.getItemAtPosition(position);
                entity.isFirstOne = true;
                broadcastLocation(entity);
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void broadcastLocation(GaodeSearchEntity entity){
        EventGaodeLocation eventGaodeLocation = new EventGaodeLocation();
        eventGaodeLocation.setLat(entity.lat);
        eventGaodeLocation.setLon(entity.lon);
        eventGaodeLocation.setProviceCode(entity.provincecode);
        eventGaodeLocation.setCityCode(entity.citycode);
        eventGaodeLocation.setDistrictCode(entity.districtcode);
        eventGaodeLocation.setAddressName(entity.name);
        eventGaodeLocation.setAddressDistrict(entity.district);
        eventGaodeLocation.setWitchOption(selectedOption);
        // Receivers subscribe by this channel name, so renaming it breaks delivery.
        BroadcastManager.getInstance().post("onEventBusGaodeLocation", eventGaodeLocation);
    }

    //更新列表内容
    public void updateResults(List<GaodeSearchEntity> entities,int witchOption){
        // Ignored when called before onCreateView has built the adapter, or with an empty list. In
        // the empty case the previous results stay on screen.
        if(null == adapter || entities.size() <= 0)
            return;
        results.clear();
        results.addAll(entities);
        adapter.notifyDataSetChanged();
        // Stored only when the update is accepted, so a rejected call keeps the previous option
        // number for later click events.
        selectedOption = witchOption;
    }
    @Override
    public void onClick(View v) {

    }

    public class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<GaodeSearchEntity> entities;

        public SearchResultAdapter(Context context, List<GaodeSearchEntity> entities) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.entities = entities;
        }


        class ViewHolder{
            private TextView cityView;
            private TextView addressView;
            private ImageView firstMark;
        }
        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Walks the fragment's results rather than entities. These are the same list because
         * setupAdapter passes results.
         */
        public void clearFirstFlags(){
            for(GaodeSearchEntity entity: results){
                entity.isFirstOne = false;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                 view = inflater.inflate(R.layout.route_inputs_search, null);
                holder.cityView = (TextView) view.findViewById(R.id.tv_city);
                holder.addressView = (TextView) view.findViewById(R.id.tv_address);
                holder.firstMark =  view.findViewById(R.id.iv_isfirst);
                view.setTag(holder); //设置控件集合
            } else {
                holder = (ViewHolder) view.getTag();
            }
            GaodeSearchEntity searchEntity = entities.get(position);
            holder.cityView.setText(searchEntity.name);
            holder.addressView.setText(searchEntity.district);
            // Both branches are needed because a recycled row may still show the mark from the
            // entity it showed before.
            if(searchEntity.isFirstOne){
                holder.firstMark.setVisibility(View.VISIBLE);
            }else{
                holder.firstMark.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
