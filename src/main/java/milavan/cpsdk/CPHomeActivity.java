/*
 * A single ToolbarActivity that shows one of several module pages, chosen by the host of the URI
 * it is opened with. It falls back to "home" when there is no URI. getLayoutResource picks the
 * layout, and onCreate sets the title and content. The home page gets a three-page ViewPager
 * driven by the layout's own tab views. The send-record page gets a RecyclerView list with
 * pull-to-refresh. Every other page adds one fragment to the fragment container, and any host not
 * listed falls to the person centre.
 */
package milavan.cpsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.ToolbarActivity;
import milavan.orderlist.OrderListFragment;
import milavan.personcenter.fragment.CpPersonCenterFragment;
import milavan.personcenter.fragment.CpPersonInfoFragment;
import milavan.personcenter.fragment.CpPersonWeekPickRateFragment;
import milavan.pickorder.PickOrderFragment;
import milavan.sendrecord.SendRecordAdapter;

/**
 * The module's pages that no screen of their own hosts, picked by the host of the cp:// address
 * it is opened with: cp://home, the module's home, with the grab hall, my orders and the person
 * centre as tabs; cp://pickorder, cp://personcenter, cp://personinfo and cp://weekpickdetail,
 * their fragment alone; cp://sendrecord, the send records.
 */
public class CPHomeActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The tab titles; index i names page i of the home pager, and TABS[0] and TABS[2] also title
     * the standalone pages.
     */
    private static final String[] TABS = {"抢单大厅", "我的订单", "个人中心"};
    private SendRecordAdapter sendRecords;

    private String page() {
        // A URI without a host gives null, which matches no page name and so ends in the
        // person-centre fallback.
        return getIntent().getData() == null ? "home" : getIntent().getData().getHost();
    }

    @Override
    protected int getLayoutResource() {
        if ("home".equals(page())) {
            return R.layout.cn_home_layout;
        }
        // the send records are a list that refreshes on a pull, as one send's recipients are
        return "sendrecord".equals(page()) ? R.layout.cn_activity_sms_notification_detail : R.layout.cn_fragment_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar exists here because ToolbarActivity.onCreate has already built it.
        getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
        String page = page();
        if ("home".equals(page)) {
            setTitle(getString(R.string.cn_app_name));
            showTabs();
        } else if ("sendrecord".equals(page)) {
            setTitle("通知记录");
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            refresh.setOnRefreshListener(this);
            RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
            list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            sendRecords = new SendRecordAdapter();
            sendRecords.setSwipeRefreshLayout(refresh);
            list.setAdapter(sendRecords);
        } else if (savedInstanceState == null) {
            Fragment fragment;
            if ("pickorder".equals(page)) {
                setTitle(TABS[0]);
                fragment = new PickOrderFragment();
            } else if ("personinfo".equals(page)) {
                setTitle("个人信息");
                fragment = new CpPersonInfoFragment();
            } else if ("weekpickdetail".equals(page)) {
                setTitle("周抢单率");
                fragment = new CpPersonWeekPickRateFragment();
            } else {
                setTitle(TABS[2]);
                fragment = new CpPersonCenterFragment();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.cn_fragment_container, fragment).commit();
        }
    }

    private void showTabs() {
        final ViewPager pager = (ViewPager) findViewById(R.id.cn_home_pager);
        // FragmentPagerAdapter calls getItem only for positions that have no fragment in the
        // manager yet, so each page is built once and then reused.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new PickOrderFragment()
                        : position == 1 ? new OrderListFragment() : new CpPersonCenterFragment();
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        ViewGroup tabs = (ViewGroup) findViewById(R.id.cn_home_tabs);
        // Child i of the tab layout jumps to page i, so the layout's tab views must be in the same
        // order as TABS.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int position = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The refresh listener is only set on the send-record page, where sendRecords has been
        // created; the adapter was given the SwipeRefreshLayout in onCreate.
        sendRecords.reset(false);
    }
}
