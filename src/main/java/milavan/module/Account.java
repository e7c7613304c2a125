/*
 * fastjson fills this from the account reply, and the JSONField names map the server's snake_case
 * keys to these fields.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The courier's account: the amounts shown on the statement screen and a page of statement lines
 * (the lines themselves are read from list_result.list.statement).
 */
public class Account {
    /**
     * Amounts are kept as the strings the server sends; nothing here parses or rounds them.
     */
    @JSONField(name = "total_deposit")
    private String totalDeposit;
    @JSONField(name = "total_income")
    private String totalIncome;
    @JSONField(name = "day_income")
    private String dayIncome;
    @JSONField(name = "freeze_subsidy_income")
    private String freezeSubsidyIncome;
    /**
     * A page wrapper around AccountStatement lines; it stays null when the reply has no
     * list_result key, so callers must check it.
     */
    @JSONField(name = "list_result")
    private ResultList<AccountStatement> statementList;

    public String getTotalDeposit() {
        return totalDeposit;
    }

    /**
     * Setters let fastjson fill the private fields when it parses the reply.
     */
    public void setTotalDeposit(String totalDeposit) {
        this.totalDeposit = totalDeposit;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getDayIncome() {
        return dayIncome;
    }

    public void setDayIncome(String dayIncome) {
        this.dayIncome = dayIncome;
    }

    public String getFreezeSubsidyIncome() {
        return freezeSubsidyIncome;
    }

    public void setFreezeSubsidyIncome(String freezeSubsidyIncome) {
        this.freezeSubsidyIncome = freezeSubsidyIncome;
    }

    public ResultList<AccountStatement> getStatementList() {
        return statementList;
    }

    public void setStatementList(ResultList<AccountStatement> statementList) {
        this.statementList = statementList;
    }
}
