/*
 * Turns the income-statement response into list rows plus one account header, and builds the paged
 * request that fetches it. parseJSONObject2ResultList maps the account summary from the whole
 * response object and keeps it in a field, which onBindHeaderViewHolder later passes to the
 * header. The statement rows come from a nested array. getRequestParams asks for 10 rows from a
 * given offset. Rows are bound by position from getList() into StatementViewHolder, below a single
 * header.
 */
package milavan.statement;

import android.content.Context;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.R;
import milavan.module.Account;
import milavan.module.AccountStatement;
import milavan.module.ResultList;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class StatementAdapter extends ListRecyclerViewAdapter<AccountStatement> {
    /**
     * Replaced on every parse, so the header shows whatever the latest page carried.
     */
    private Account account;

    @Override
    protected ResultList<AccountStatement> parseJSONObject2ResultList(JSONObject data) {
        // Summary fields are read from the top level of the response with fastjson.
        account = JSON.parseObject(data.toString(), Account.class);
        try {
            // Each level is checked with has(), so a response lacking list_result, list or
            // statement leaves the statement list as fastjson built it instead of throwing.
            if (data.has("list_result") && data.getJSONObject("list_result").has("list") && data.getJSONObject("list_result").getJSONObject("list").has("statement")) {
                List<AccountStatement> resultList = JSON.parseArray(data.getJSONObject("list_result").getJSONObject("list").getJSONArray("statement").toString(), AccountStatement.class);
                account.getStatementList().setListData(resultList.toArray(new AccountStatement[]{}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account.getStatementList();
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.accout.income");
        params.put("limit", String.valueOf(10));
        // Zero or negative offsets are sent as "0": startIndex -5 gives "0", and startIndex 20
        // gives "20".
        params.put("start_index", startIndex <= 0 ? "0" : String.valueOf(startIndex));
        return params;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        StatementViewHolder holder = new StatementViewHolder(context, parent, R.layout.cn_statement_item);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        AccountStatement accountStatement = getList().get(position);
        // The type check keeps a holder of another type from being cast.
        if (holder instanceof StatementViewHolder) {
            ((StatementViewHolder) holder).setStatement(accountStatement);
        }
    }

    @Override
    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof StatementHeaderViewHolder) {
            ((StatementHeaderViewHolder) holder).setAccount(account);
        }
    }

    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
        StatementHeaderViewHolder headerViewHolder = new StatementHeaderViewHolder(parent.getContext(), parent, R.layout.cn_statement_header_item);
        return headerViewHolder;
    }

    @Override
    protected int getHeaderViewCount() {
        // Exactly one header row, created by onCreateHeaderViewHolder and filled with the parsed
        // account.
        return 1;
    }

    @Override
    protected String getResponseUrl() {
        return "milavan_guoguo_accout_income_response";
    }

    @Override
    public void reset(boolean clearData) {
        super.reset(clearData);
    }

    @Override
    public boolean loadNext() {
        return super.loadNext();
    }
}
