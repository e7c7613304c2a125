/*
 * Builds the person-center screen. Item rows are read from a JSON asset and handed to
 * CpPersonCenterListAdapter, which shows cached header data at once. The fragment reloads through
 * the adapter on each swipe refresh and each resume, and also shows the app version.
 */
package milavan.personcenter.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseFragment;
import milavan.cpsdk.R;
import milavan.personcenter.adapter.CpPersonCenterListAdapter;
import milavan.personcenter.viewmodel.CpPersonCenterItem;
import milavan.util.Environment;
import milavan.util.JsonUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class CpPersonCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String PERSON_CENTER_ITEMS_CONFIG = "person_center_items.json";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CpPersonCenterListAdapter mAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cn_person_center_fragment_layout, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.cn_person_center_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView)root.findViewById(R.id.cn_person_center_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new CpPersonCenterListAdapter();
        // setData must come before displayCacheData, because updateInfoData writes the deposit
        // only into an existing row 0.
        mAdapter.setData(readLayoutConfig().toArray(new CpPersonCenterItem[0]));
        mAdapter.setSwipeRefreshLayout(swipeRefreshLayout);
        mAdapter.displayCacheData();
        recyclerView.setAdapter(mAdapter);

        TextView versionTV = (TextView)root.findViewById(R.id.version);
        versionTV.setText("version:" + Environment.version());
        return root;
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    private List<CpPersonCenterItem> readLayoutConfig(){
        List<CpPersonCenterItem> list = new ArrayList<>();
        // The new ArrayList is replaced by whatever parseArray returns from the asset text, and
        // that is returned as it is.
        String itemConfigJson = JsonUtil.getInstance(getActivity()).getJsonFromAssetFile(PERSON_CENTER_ITEMS_CONFIG);
        list = JSON.parseArray(itemConfigJson, CpPersonCenterItem.class);
        return list;
    }

    @Override
    public void onRefresh() {
        // mAdapter is set in onCreateView, so the guard skips a reload before the view exists.
        if(mAdapter != null) {
            mAdapter.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter != null) {
            // Every resume reloads, so returning to the screen fetches the user info again.
            mAdapter.reset();
        }
    }

}
