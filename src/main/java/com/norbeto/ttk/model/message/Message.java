/*
 * Holds one announcement, filled either through the empty constructor and setters or from the
 * server's string fields. In the second case the constructor turns both time strings into longs
 * with Utility.parseTimeFull. id starts at -1 and unread at true until their setters change them.
 */
package com.norbeto.ttk.model.message;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;

/**
 * An announcement of the site, shown until its deadline.
 */
public class Message {
    private long id = -1;
    private String index;
    private String content;
    /**
     * Deadline and create time are longs only after parsing; the empty constructor leaves both at
     * 0.
     */
    private long deadline;
    private boolean unread = true;
    private long createTime;
    private String department;

    public Message() {
    }

    /** From the server's record: index, content, deadline, create time and department. */
    public Message(String index, String content, String deadline, String createTime, String department) throws TTKException {
        this.index = index;
        this.content = content;
        // If either parse throws TTKException, the constructor fails and the caller gets no
        // message.
        this.deadline = Utility.parseTimeFull(deadline);
        this.createTime = Utility.parseTimeFull(createTime);
        this.department = department;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
