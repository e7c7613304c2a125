/*
 * Supplies the detail list: two fixed header rows followed by one row per SMS notification fetched
 * through ListRecyclerViewAdapter's request hooks. Header 0 shows the send record's status and
 * header 1 the failed and total counts. Items are bound to SmsNotificationInfoViewHolder.
 * getRequestParams and getResponseUrl describe the request, and parseJSONObject2ResultList turns
 * the response data into a ResultList.
 */
package milavan.smsrecord;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.R;
import milavan.module.ResultList;
import milavan.module.SendRecord;
import milavan.module.SmsNotificationInfo;
import milavan.sendrecord.SendRecordStatusViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SmsNotificationDetailAdapter extends ListRecyclerViewAdapter<SmsNotificationInfo> {
    private SendRecord mSendRecord;

    public SmsNotificationDetailAdapter(SendRecord sendRecord) {
        mSendRecord = sendRecord;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        return new SmsNotificationInfoViewHolder(context, parent, R.layout.cn_sms_notification_info);
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        final SmsNotificationInfo info = getList().get(position);
        if (holder instanceof SmsNotificationInfoViewHolder) {
            ((SmsNotificationInfoViewHolder) holder).setData(info);
        }
    }

    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
        // Position is the header index: 0 is the status row, 1 the count row, and any other value
        // yields null. This matches getHeaderViewCount returning 2, so changing the header count
        // means changing these branches too.
        if (position == 0) {
            return new SendRecordStatusViewHolder(parent.getContext(), parent, R.layout.cn_sendrecord_item);
        } else if (position == 1) {
            return new BaseViewHolder(parent.getContext(), parent, R.layout.cn_sms_notification_count);
        }
        return null;
    }

    @Override
    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            if (holder != null && holder instanceof SendRecordStatusViewHolder) {
                ((SendRecordStatusViewHolder) holder).setRecord(mSendRecord);
            }
        } else if (position == 1 && holder != null) {
            setNotifyCount((TextView) holder.findViewById(R.id.notify_count));
        }
    }

    private void setNotifyCount(TextView textView) {
        // Skipped when the record is null (activity opened without the extra), leaving the
        // layout's own text.
        if (textView != null && mSendRecord != null) {
            textView.setText(Html.fromHtml("<font color='#ff4c4a'>" + mSendRecord.getFailedNum() + "<///font><font color='#001a33'>条发送失败/已发送" + mSendRecord.getTotalNum() + "条<///font>"));
        }
    }

    @Override
    protected int getHeaderViewCount() {
        return 2;
    }

    @Override
    protected String getResponseUrl() {
        return "milavan_yima_sms_getsmsrecord_response";
    }

    @Override
    protected ResultList<SmsNotificationInfo> parseJSONObject2ResultList(JSONObject data) {
        ResultList<SmsNotificationInfo> list = new ResultList<>();
        if (data != null) {
            try {
                // The first parse fills the ResultList fields from the whole object. The next step
                // replaces its list data with the nested array, since the items sit under
                // list.yima_message_record_dto.
                list = JSON.parseObject(data.toString(), new TypeReference<ResultList<SmsNotificationInfo>>() {
                });

                if (data.has("list") && data.getJSONObject("list").has("yima_message_record_dto")) {
                    List<SmsNotificationInfo> resultList = JSON.parseArray(data.getJSONObject("list")
                            .getJSONArray("yima_message_record_dto").toString(), SmsNotificationInfo.class);
                    list.setListData(resultList.toArray(new SmsNotificationInfo[0]));
                }

            } catch (Exception e) {
                // On any parse error the trace is printed and whatever list holds is returned.
                // That is the empty new ResultList if the first parse threw, or the top-level
                // fields if only the nested step threw. Null data also yields an empty ResultList.
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.sms.getsmsrecord");
        if (mSendRecord != null) {
            // send_id is omitted when there is no record.
            params.put("send_id", Long.toString(mSendRecord.getId()));
        }
        // The paging value is read from getNextIndex(); the startIndex argument is not used.
        params.put("next_start_id", Long.toString(getNextIndex()));
        return params;
    }
}
