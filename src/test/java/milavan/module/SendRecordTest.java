/*
 * Parses one send-record page: ResultList reads the page's end flag and next index, and the
 * records come from an array nested two levels down. One record is then written to a Parcel and
 * read back through CREATOR, to show that its fields and the section flag survive parcelling.
 */
package milavan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendRecordTest {

    /**
     * is_end and next_start_id drive the paging, and the records sit under
     * send_record_list.yima_send_record_dto.
     */
    private static final String PAGE = "{\"is_end\":true,\"next_start_id\":42,\"send_record_list\":"
            + "{\"yima_send_record_dto\":[{\"child_template_context\":\"Your parcel is here\","
            + "\"child_template_name\":\"Arrival\",\"failed_num\":1,\"gmt_create\":1700000000000,"
            + "\"template_name\":\"Default\",\"total_num\":3,\"id\":7,\"template_color\":2,"
            + "\"time_desc\":\"today\"}]}}";

    /** A send-record page read with fastjson as SendRecordAdapter reads it, then parcelled. */
    @Test
    public void readsPageAndKeepsRecordAcrossParcel() {
        ResultList<SendRecord> page = JSON.parseObject(PAGE, new TypeReference<ResultList<SendRecord>>() {
        });
        assertTrue(page.isEnd());
        // next_start_id is read as the page's next index.
        assertEquals(42, page.getNextIndex());

        List<SendRecord> records = JSON.parseArray(JSON.parseObject(PAGE)
                .getJSONObject("send_record_list").getJSONArray("yima_send_record_dto").toJSONString(),
                SendRecord.class);
        SendRecord record = records.get(0);
        // The section flag is not in the JSON; it is set here so that the parcel round trip can
        // show it is kept.
        record.setIsSection(true);
        // child_template_context becomes the record's context, and gmt_create becomes its create
        // time in milliseconds.
        assertEquals("Your parcel is here", record.getContext());
        assertEquals(1700000000000L, record.getCreateTime());

        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // The position must go back to 0 before reading, or CREATOR would start reading after the
        // written data.
        parcel.setDataPosition(0);
        SendRecord back = SendRecord.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Arrival", back.getTemplateTitle());
        assertEquals(3, back.getTotalNum());
        assertEquals(7, back.getId());
        assertEquals("today", back.getTimeDesc());
        assertTrue(back.isSection());
    }
}
