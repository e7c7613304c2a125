/*
 * Hosts the weekly pick-rate list with swipe refresh. The adapter owns requests, paging and the
 * header, and the fragment only wires the views and forwards refresh; it starts no load of its
 * own.
 */
package milavan.personcenter.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseFragment;
import milavan.cpsdk.R;
import milavan.personcenter.adapter.CpPersonWeekPickRateAdapter;

public class CpPersonWeekPickRateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CpPersonWeekPickRateAdapter mAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cn_person_week_pick_rate_fragment_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.cn_person_week_pick_rate_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView)root.findViewById(R.id.cn_person_week_pick_rate_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new CpPersonWeekPickRateAdapter();
        // Gives the adapter the refresh layout that this fragment also listens to.
        mAdapter.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off right after reset(true), without waiting for the response.
        mAdapter.reset(true);
        swipeRefreshLayout.setRefreshing(false);
    }

}
