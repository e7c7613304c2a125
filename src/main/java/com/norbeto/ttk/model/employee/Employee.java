/*
 * Serializable record of one employee, with code, name, department and password as strings. The
 * full constructor fills these four, and the empty one leaves them null.
 */
package com.norbeto.ttk.model.employee;

import java.io.Serializable;

/**
 * An employee of the site, who may deliver or hand over a bill. empCode is the long form "site.emp".
 */
@SuppressWarnings("serial")
public class Employee implements Serializable {
    /**
     * Starts at -1 and changes only through setId.
     */
    private long id = -1;
    private String empCode;
    private String empName;
    private String department;
    private String password;

    public Employee() {
    }

    public Employee(String empCode, String empName, String department, String password) {
        this.empCode = empCode;
        this.empName = empName;
        this.department = department;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** As a spinner and the bill details show it: code and name. */
    @Override
    public String toString() {
        // Falls back to the code alone when the name is null or empty. Otherwise it gives the
        // code, one space and the name, so code A.1 with name B shows "A.1 B".
        return empName == null || empName.isEmpty() ? empCode : empCode + " " + empName;
    }
}
