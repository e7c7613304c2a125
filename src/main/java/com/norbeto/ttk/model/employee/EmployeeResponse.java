/*
 * Turns '#'-separated employee rows from the server into Employee objects.
 */
package com.norbeto.ttk.model.employee;

import com.norbeto.ttk.data.download.DataResponse;

public class EmployeeResponse extends DataResponse<Employee> {

    public EmployeeResponse() {
        super("#");
    }

    @Override
    protected Employee convert(String[] splits) {

        int len = splits.length;
        // Fields map by position and missing ones become empty: three fields give (a, b, c, "");
        // one field or five or more keep only the first; none gives null.
        return len < 1 ? null : len == 2 ? new Employee(splits[0], splits[1], "",
            "") : len == 4 ? new Employee(splits[0], splits[1], splits[2], splits[3])
            : len == 3 ? new Employee(splits[0], splits[1], splits[2], "") : new Employee(
                splits[0], "", "", "");
    }
}
