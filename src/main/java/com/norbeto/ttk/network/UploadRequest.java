package com.norbeto.ttk.network;

import android.util.Log;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UploadRequest extends UserRequest {

    /**
     * Log tag used when a field overflows.
     */
    private static final String TAG = "UploadRequest";

    /**
     * The list of sizes of fields.
     */
    public static final int[] SIZES = { 2, // 单据类型
                    14, // 单据号
                    14, // 单据日期
                    1, // 是否为COD
                    1, // 是否为取消
                    16, // 收件人电话
                    15, // 计费重量
                    8, // 内件品名
                    1, // 是否为保价
                    10, // 保价费用
                    8, // 揽件员
                    10, // 收件人姓名
                    14, // outdate 发件日期
                    8, // 实际重量
                    15, // notes 备注
                    15, // countdown 倒计时
                    10, // 收件人身份证号
                    9, // 收件人邮编
                    14 // 回执单号
    };

    // ================================ Instance Variable ================================

    protected final User user;

    // ================================ Instance Variable ================================

    private String data;
    private String filename;
    private String pdatime;

    // ================================ Constructor public ================================

    public UploadRequest(User user, List<? extends UploadAble> signs) throws TTKException {
        super(user);
        this.user = user;
        // The data is built once here, so later changes to the records are not reflected unless
        // setData is called.
        this.data = createData(signs);
    }
    
    // ================================ internal methods ================================

    /**
     * The method is to compose the data from the records.
     * 
     * @param signs
     *            the list of records to upload.
     * 
     * @return the composed data.
     * @throws TTKException
     */
    private String createData(List<? extends UploadAble> signs) throws TTKException {
        StringBuilder sb = new StringBuilder();

        // Each record is followed by "#", including the last one; an empty list yields an empty
        // string.
        for (int i = 0; i < signs.size(); i++) {
            signs.get(i).appendData(sb);
            sb.append("#");
        }
        return sb.toString();
    }

    /**
     * Appends one fixed-width field measured in GBK bytes; a null field counts as empty and is
     * padded to size blanks. Throws TTKException when the value is too long or GBK is not
     * supported.
     */
    public static void appendField(StringBuilder sb, int size, String field) throws TTKException {
        String value = field == null ? "" : field;

        int length = 0, charlength = 0;
        try {
            length = value.getBytes("GBK").length;
            charlength = value.length();
        } catch (UnsupportedEncodingException e) {
            throw new TTKException(e);
        }
        // Every GBK byte beyond one per char shrinks the char budget, so the field always fills
        // exactly size GBK bytes. Example: size 10 with "张三" (2 chars, 4 bytes) gives size 8,
        // padded with 6 blanks to 4+6=10 bytes.
        size -= length - charlength;

        // The check compares char count against the adjusted size, which for mixed text equals
        // comparing byte count with the original size.
        if (value.length() == size) {
            sb.append(value);
        } else if (value.length() > size) {
            Log.e(TAG, "The length of field is " + value.length() + ", expected:" + size);
            throw new TTKException("上传字段长度非法：" + value);
        } else {
            // pad blanks if the size is less than the length
            sb.append(String.format("%1$-" + size + "s", value));
        }
    }

    // ================================ Override methods ================================

    /**
     * Overrides Data#getVersion.
     */
    @Override
    public String getVersion() {
        return Utility.getVersion();
    }

    /**
     * Overrides Data#getPackage.
     */
    @Override
    public String getPackage() {
        return "TTK-APP";
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename
     *            the filename to set
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the pdatime
     */
    public String getPdatime() {
        return pdatime;
    }

    /**
     * @param pdatime
     *            the pdatime to set
     */
    public void setPdatime(String pdatime) {
        this.pdatime = pdatime;
    }
}
