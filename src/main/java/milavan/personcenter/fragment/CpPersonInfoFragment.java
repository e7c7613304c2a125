/*
 * Shows the signed-in account's profile as a fixed list of label/value rows. The rows are built
 * locally from the account service's user info and session. Nothing is fetched, since
 * CpPersonInfoListAdapter does no loading.
 */
package milavan.personcenter.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseFragment;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.UserInfo;
import milavan.personcenter.adapter.CpPersonInfoListAdapter;
import milavan.personcenter.viewmodel.CpPersonInfoItem;

import java.util.ArrayList;
import java.util.List;

public class CpPersonInfoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CpPersonInfoListAdapter mAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cn_person_info_fragment_layout, container, false);

        recyclerView = (RecyclerView)root.findViewById(R.id.cn_person_info_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new CpPersonInfoListAdapter();
        mAdapter.setData(readLayoutConfig().toArray(new CpPersonInfoItem[0]));
        recyclerView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    private List<CpPersonInfoItem> readLayoutConfig(){
        UserInfo userInfo = CNSDK.instance().accountService().userInfo();

        // A null user info is replaced by an empty UserInfo, so every getter below can run; those
        // rows then show that object's default values.
        if(userInfo == null){
            userInfo = new UserInfo();
        }
        // Nine rows in a fixed order: name, phone, payment account, session user ID, ID card,
        // company, employee number, city and station.
        List<CpPersonInfoItem> list = new ArrayList<>();
        CpPersonInfoItem cpPersonCenterItem = new CpPersonInfoItem("姓名", userInfo.getName());
        list.add(cpPersonCenterItem);
        cpPersonCenterItem = new CpPersonInfoItem("手机号码", userInfo.getPhone());
        list.add(cpPersonCenterItem);
        cpPersonCenterItem = new CpPersonInfoItem("支付宝账号", userInfo.getAlipayAcount());
        list.add(cpPersonCenterItem);
        // This value comes from the session, not from userInfo, so it is filled even when userInfo
        // was null.
        cpPersonCenterItem = new CpPersonInfoItem("菜鸟账号", CNSDK.instance().accountService().session().getCnUserID());
        list.add(cpPersonCenterItem);
        // Only the ID-card and station rows pass true as the third argument; the other seven use
        // the two-argument constructor.
        cpPersonCenterItem = new CpPersonInfoItem("身份证", userInfo.getIdentityCard(), true);
        list.add(cpPersonCenterItem);
        cpPersonCenterItem = new CpPersonInfoItem("公司", userInfo.getCompany());
        list.add(cpPersonCenterItem);
        cpPersonCenterItem = new CpPersonInfoItem("工号", userInfo.getEmployeeNo());
        list.add(cpPersonCenterItem);
        cpPersonCenterItem = new CpPersonInfoItem("城市", userInfo.getCity());
        list.add(cpPersonCenterItem);
        cpPersonCenterItem = new CpPersonInfoItem("网点", userInfo.getWorkStation(), true);
        list.add(cpPersonCenterItem);
        return list;
    }

}
