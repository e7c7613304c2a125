/*
 * A delivery bill that carries the employee, weight, money and postman entered for it. It
 * serializes itself into the fixed-width upload record. appendData writes nineteen fields in index
 * order, using the widths in UploadRequest.SIZES. The inherited date, bill code and user supply
 * most of the values, and many slots are sent empty.
 */
package com.norbeto.ttk.model.delivery;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UploadAble;
import com.norbeto.ttk.network.UploadRequest;

public class Delivery extends Bill implements UploadAble {

    /**
     * money and postman are held on the bill but are not written into the upload record by
     * appendData.
     */
    private Employee employee;
    private String postman;
    private String money;
    private String weight;

    @Override
    public BillType getBillType() {
        return BillType.Delivery;
    }

    @Override
    public void appendData(StringBuilder builder) throws TTKException {
        // Formats the date once, so the two full timestamp fields and the truncated date field all
        // share one string.
        String dateStr = Utility.getTime(date);
        // Field order must follow SIZES, since each value is written with the width at the same
        // index; "04" is the record type sent for this bill kind.
        UploadRequest.appendField(builder, UploadRequest.SIZES[0], "04");
        // employee must be set before upload, or this call throws NullPointerException.
        UploadRequest.appendField(builder, UploadRequest.SIZES[1], employee.getEmpCode());
        UploadRequest.appendField(builder, UploadRequest.SIZES[2], dateStr);
        UploadRequest.appendField(builder, UploadRequest.SIZES[3], "");  // 运单号
        UploadRequest.appendField(builder, UploadRequest.SIZES[4], "");  // 包单号
        UploadRequest.appendField(builder, UploadRequest.SIZES[5], getBillCode());//	快件号
        UploadRequest.appendField(builder, UploadRequest.SIZES[6], user.getLongEmpCode());
        // Keeps only the leading SIZES[7] characters of the time string; if that width were 10, a
        // longer timestamp would keep its first ten characters, and substring throws if the string
        // is shorter.
        UploadRequest.appendField(builder, UploadRequest.SIZES[7], dateStr.substring(0, UploadRequest.SIZES[7])); //非内件揽件日期
        UploadRequest.appendField(builder, UploadRequest.SIZES[8], "");
        UploadRequest.appendField(builder, UploadRequest.SIZES[9], "");
        UploadRequest.appendField(builder, UploadRequest.SIZES[10], "");
        UploadRequest.appendField(builder, UploadRequest.SIZES[11], "");
        UploadRequest.appendField(builder, UploadRequest.SIZES[12], "");
        // weight is stored as text and converted by Utility.getWeight only at this point.
        UploadRequest.appendField(builder, UploadRequest.SIZES[13], Utility.getWeight(weight)); //	非内件重量
        UploadRequest.appendField(builder, UploadRequest.SIZES[14], ""); //备注
        // The device id goes into the upload marker slot, so each record shows which device sent
        // it.
        UploadRequest.appendField(builder, UploadRequest.SIZES[15], Utility.getDeviceId()); //上传标识
        UploadRequest.appendField(builder, UploadRequest.SIZES[16], "");  //快递单号
        UploadRequest.appendField(builder, UploadRequest.SIZES[17], "");  //跟踪时间
        UploadRequest.appendField(builder, UploadRequest.SIZES[18], dateStr); //上传更新时间
    }

    public String getPostman() {
        return postman;
    }

    public void setPostman(String postman) {
        this.postman = postman;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }
}
