/*
 * Binds one send record to a list row: template colour, name, title, rich content, send time, an
 * optional section header and a sent/failed count. setRecord sets or hides every view on each call
 * because rows are reused. needStatus must be called before setRecord, since it decides whether
 * the status area and the header show at all. Tapping the info view opens the detail screen for
 * the bound record.
 */
package milavan.sendrecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.module.SendRecord;
import milavan.smsrecord.SmsNotificationDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendRecordStatusViewHolder extends BaseViewHolder {
    private ImageView mTemplateTypeImg;
    private TextView mTemplateTypeTV;
    private TextView mTemplateTitleTV;
    private SendRecordRichTextView mTemplateContentTV;
    private TextView mSectionTv;
    private ImageView mSendMsgErrorImg;
    private TextView mSendMsgErrorCountTv;
    private TextView mSendMsgDescTv;
    private TextView mSendMsgInfoTv;
    private TextView mTimeTv;
    private boolean mNeedStatus;
    private View mSendRecordStatusLay;

    /**
     * Does not call setupViews, so holders made this way have no bound views and cannot run
     * setRecord.
     */
    public SendRecordStatusViewHolder(View itemView) {
        super(itemView);
    }

    public SendRecordStatusViewHolder(Context context, ViewGroup vg, int layoutResId) {
        super(context, vg, layoutResId);
        setupViews();
    }

    public void needStatus(boolean needStatus) {
        mNeedStatus = needStatus;
    }

    private void setupViews() {
        mTemplateTypeImg = ((ImageView) findViewById(R.id.template_type_img));
        mTemplateTypeTV = ((TextView) findViewById(R.id.template_type_tv));
        mTemplateTitleTV = ((TextView) findViewById(R.id.template_title_tv));
        mTemplateContentTV = ((SendRecordRichTextView) findViewById(R.id.template_content_tv));
        mSectionTv = (TextView) findViewById(R.id.section_tv);
        mSendMsgErrorImg = (ImageView) findViewById(R.id.send_msg_error_img);
        mSendMsgErrorCountTv = (TextView) findViewById(R.id.send_msg_error_count_tv);
        mSendMsgDescTv = (TextView) findViewById(R.id.send_msg_desc_tv);
        mSendMsgInfoTv = (TextView) findViewById(R.id.send_msg_info_tv);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mSendRecordStatusLay = findViewById(R.id.send_record_status_lay);
    }

    public void setRecord(final SendRecord sendRecord) {
        mTemplateTypeImg.setBackgroundColor(sendRecord.getTemplateColor());
        mTemplateTypeTV.setText(sendRecord.getTemplateName());
        if (!TextUtils.isEmpty(sendRecord.getTemplateTitle())) {
            mTemplateTitleTV.setText(sendRecord.getTemplateTitle());
        } else {
            mTemplateTitleTV.setText("");
        }

        if (!TextUtils.isEmpty(sendRecord.getContext())) {
            // Empty content bypasses the rich-text parsing and clears the text.
            mTemplateContentTV.setRichText(sendRecord.getContext());
        } else {
            mTemplateContentTV.setText("");
        }
        Date date = new Date(sendRecord.getCreateTime());
        Date today = new Date();
        SimpleDateFormat formatter = null;
        SimpleDateFormat dayFormatter = new SimpleDateFormat("yy-MM-dd");
        // Both dates are formatted as year-month-day and compared to decide "same day". A record
        // from today shows only "HH:mm", e.g. 09:41, and older ones show the full date and time.
        if (dayFormatter.format(date).equals(dayFormatter.format(today))) {
            formatter = new SimpleDateFormat("HH:mm");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        mTimeTv.setText(formatter.format(date));
        // Replaced on each bind, so the tap opens the record currently shown rather than one from
        // an earlier use of this row.
        mSendMsgInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsNotificationDetailActivity.startActivity(getContext(), sendRecord);
            }
        });

        if (sendRecord.isSection()) {
            mSectionTv.setVisibility(View.VISIBLE);
            mSectionTv.setText(sendRecord.getTimeDesc());
        } else {
            mSectionTv.setVisibility(View.GONE);
        }
        if (mNeedStatus) {
            mSendRecordStatusLay.setVisibility(View.VISIBLE);
            // With failures, the failed count appears in its own view and the text shows it
            // against the total. Otherwise only the total is shown and the error views are hidden.
            if (sendRecord.getFailedNum() > 0) {
                mSendMsgErrorImg.setVisibility(View.VISIBLE);
                mSendMsgErrorCountTv.setVisibility(View.VISIBLE);
                mSendMsgErrorCountTv.setText(String.valueOf(sendRecord.getFailedNum()));
                mSendMsgDescTv.setText("条发送失败 / 已发送" + sendRecord.getTotalNum() + "条");
            } else {
                mSendMsgErrorImg.setVisibility(View.GONE);
                mSendMsgErrorCountTv.setVisibility(View.GONE);
                mSendMsgDescTv.setText("已发送" + sendRecord.getTotalNum() + "条");
            }
        } else {
            // Without status, the section header is hidden too, even when the record starts a
            // section.
            mSendRecordStatusLay.setVisibility(View.GONE);
            mSectionTv.setVisibility(View.GONE);
            // This separator is looked up by id on each bind rather than stored in setupViews.
            findViewById(R.id.send_record_status_line).setVisibility(View.GONE);
        }
    }
}
