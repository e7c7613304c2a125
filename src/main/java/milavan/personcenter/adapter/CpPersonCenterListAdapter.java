/*
 * Drives the person-center list: one header row bound to a PostMan record, plus item rows that
 * come only from setData. Header data arrives two ways: displayCacheData reads the cache, and
 * parseJSONObject2ResultList reads a userinfo response and stores it in the PersonInfoCacheHelper
 * cache. Both paths pass the record to updateInfoData, which keeps it for the header and copies
 * its total deposit onto the first item row. The parse returns no result list, so the response
 * never adds rows.
 */
package milavan.personcenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.GroupRecyclerViewAdapter;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.helper.PersonInfoCacheHelper;
import milavan.module.PostMan;
import milavan.module.ResultList;
import milavan.personcenter.viewmodel.CpPersonCenterItem;
import milavan.personcenter.viewmodel.CpPersonHeaderViewHolder;
import milavan.personcenter.viewmodel.PersonCenterViewHolder;

import com.alibaba.fastjson.JSON;

import java.util.TreeMap;

import org.json.JSONObject;

public class CpPersonCenterListAdapter extends GroupRecyclerViewAdapter<CpPersonCenterItem> {

    /**
     * Read once, when the adapter is built; every later cache lookup in displayCacheData uses this
     * ID.
     */
    private String mUserId = CNSDK.instance().accountService().session().getCnUserID();

    /**
     * Stays null until updateInfoData gets a non-null record, and is bound to the header as it
     * stands.
     */
    private PostMan mHeaderData;

    public CpPersonCenterListAdapter() {
        super();
    }

    @Override
    protected ResultList<CpPersonCenterItem> parseJSONObject2ResultList(JSONObject jsonObject) {
        // A parse failure is printed and swallowed, and the header keeps its earlier record.
        try {
            PostMan postMan = JSON.parseObject(jsonObject.toString(), PostMan.class);
            PersonInfoCacheHelper.instance().update(postMan);
            updateInfoData(postMan);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void displayCacheData(){
        PostMan postMan = PersonInfoCacheHelper.instance().getData(mUserId);
        // On a cache miss the header shows a new record holding only the account name; on a hit
        // the cached deposit is replaced with the placeholder "--.--".
        if(postMan == null){
            postMan = new PostMan();
            postMan.setName(CNSDK.instance().accountService().userInfo().getName());
        }else{
            postMan.setTotalDeposit("--.--");
        }
        updateInfoData(postMan);
    }

    public void updateInfoData(PostMan postMan){
        // A null record is ignored, so mHeaderData and the first row keep their values.
        if(postMan != null){
            mHeaderData = postMan;
            // Only row 0 gets the deposit. With no rows set, only the header record changes, so
            // setData must run first for the deposit to show.
            if(getList() != null && getList().size() > 0) {
                CpPersonCenterItem cpPersonCenterItem = (CpPersonCenterItem) getList().get(0);
                cpPersonCenterItem.setTotalDeposit(postMan.getTotalDeposit());
                updateItem(cpPersonCenterItem, 0);
            }
        }
    }

    @Override
    protected TreeMap<String, String> getRequestParams() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("method", "milavan.guoguo.delivery.userinfo");
        return map;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        PersonCenterViewHolder viewHolder = new PersonCenterViewHolder(context, parent);
        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        CpPersonCenterItem entity = (CpPersonCenterItem) getList().get(position);
        holder.setObject(entity);
    }

    @Override
    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
        // May bind null if no record has arrived yet.
        holder.setObject(mHeaderData);
    }

    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        CpPersonHeaderViewHolder holder = new CpPersonHeaderViewHolder(parent.getContext(), parent, R.layout.cn_person_center_fragment_header);
        return holder;
    }

    @Override
    protected int getHeaderViewCount() {
        // One header row always, even before any data.
        return 1;
    }

    @Override
    protected String getResponseUrl() {
        // Pairs with the method name put in getRequestParams.
        return "milavan_guoguo_delivery_userinfo_response";
    }

}
