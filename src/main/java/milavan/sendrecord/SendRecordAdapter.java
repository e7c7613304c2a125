/*
 * Adapter for a paged list of sent notification records. Each page's JSON is parsed into a
 * ResultList, and records are marked as section starts wherever their time description changes.
 * The first record of a page is compared with the last record already loaded, so a header is not
 * repeated across a page boundary. Each row is bound by SendRecordStatusViewHolder with its status
 * area shown.
 */
package milavan.sendrecord;

import android.content.Context;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.R;
import milavan.module.ResultList;
import milavan.module.SendRecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SendRecordAdapter extends ListRecyclerViewAdapter<SendRecord> {

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        SendRecordStatusViewHolder holder = new SendRecordStatusViewHolder(context, parent, R.layout.cn_sendrecord_item);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof SendRecordStatusViewHolder) {
            ((SendRecordStatusViewHolder) holder).needStatus(true);
            ((SendRecordStatusViewHolder) holder).setRecord(getList().get(position));
        }
    }

    @Override
    protected String getResponseUrl() {
        return "milavan_yima_sms_getsendrecord_response";
    }

    @Override
    protected ResultList<SendRecord> parseJSONObject2ResultList(JSONObject data) {
        ResultList<SendRecord> sendRecordList = null;
        if (data != null) {
            try {
                // The whole object is parsed first for the list metadata. The record array is then
                // parsed separately below and replaces the list data.
                sendRecordList = JSON.parseObject(data.toString(), new TypeReference<ResultList<SendRecord>>() {
                });
                if (data.has("send_record_list") && data.getJSONObject("send_record_list").has("yima_send_record_dto")) {
                    List<SendRecord> resultList = JSON.parseArray(data.getJSONObject("send_record_list").getJSONArray("yima_send_record_dto").toString(), SendRecord.class);
                    // Example: with a last loaded record of "A", a new page "A", "A", "B" gives
                    // false, false, true. With nothing loaded yet, the first record is set true.
                    for (int i = 0; i < resultList.size(); i++) {
                        if (i == 0) {
                            if (getList().size() != 0) {
                                if (!resultList.get(0).getTimeDesc().equals(
                                        getList().get(getList().size() - 1).getTimeDesc())) {
                                    resultList.get(0).setIsSection(true);
                                } else {
                                    resultList.get(0).setIsSection(false);
                                }
                            } else {
                                resultList.get(0).setIsSection(true);
                            }
                        } else {
                            if (!resultList.get(i).getTimeDesc().equals(resultList.get(i - 1).getTimeDesc())) {
                                resultList.get(i).setIsSection(true);
                            } else {
                                resultList.get(i).setIsSection(false);
                            }
                        }
                    }
                    sendRecordList.setListData(resultList.toArray(new SendRecord[0]));
                }
                // Set on every parse that gets this far without throwing, whether or not records
                // were found.
                setEmptyMsg("您还没有通知纪录～");
            } catch (Exception e) {
                // After an exception the returned value may be null or hold the parse made before
                // the failure.
                e.printStackTrace();
            }
        }
        return sendRecordList;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.yima.sms.getsendrecord");
        // The paging cursor sent to the server comes from getNextIndex().
        params.put("next_start_id", String.valueOf(getNextIndex()));
        return params;
    }
}
