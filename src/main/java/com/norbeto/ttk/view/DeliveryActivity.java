/*
 * Screen for recording deliveries. The user picks an employee, scans or types a bill code and
 * optionally enters a weight; onAdd then builds a Delivery, which AddDeliveryTask saves through
 * DeliveryMgr off the UI thread before putting it at the top of the list. For codes starting with
 * 776, the money field is looked up from DeliveryMgr when the code field loses focus, after a scan
 * and after a pay-data refresh; the last two may show a reminder dialog. Background tasks can
 * resync the employee list and the pay data. The list, its manager and its view are handed to the
 * base class through the getBills, getBillMgr and getBillListView hooks.
 */
package com.norbeto.ttk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.delivery.Delivery;
import com.norbeto.ttk.model.delivery.DeliveryMgr;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.view.unreach.AutoCompleteAdapter;
import com.norbeto.ttk.view.unreach.SpinnerAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class DeliveryActivity extends BaseActivity {
    private DeliveryMgr deliveryMgr;
    
    private EditText editTextBillCode;
    private SpinnerAutoCompleteTextView spinnerEmployee;
    private TextView textViewMoney;
    private EditText editTextWeight;
    
    private ListView listViewDelivery;
    private BillListAdapter<Delivery> billListAdapter;
    
    private User user;
    private List<Employee> employees;
    /**
     * The adapter shares this list by reference, so every add or remove here must be followed by
     * notifyDataSetChanged.
     */
    private List<Delivery> deliverys = new ArrayList<Delivery>();
    
    /**
     * Matched from the logged-in user in setDefaultEmployee; stays null when no employee matches.
     */
    private Employee defaultEmployee;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_activity);
        
        spinnerEmployee = (SpinnerAutoCompleteTextView) findViewById(R.id.spinnerEmployee);
        textViewMoney = (TextView) findViewById(R.id.textViewMoney);
        editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
        listViewDelivery = (ListView) findViewById(R.id.listViewBills);
        editTextWeight = (EditText) findViewById(R.id.editTextWeight);
        
        deliveryMgr = TTKApp.getModel().getDeliveryMgr();
        user = TTKApp.getModel().getUserMgr().getUser();
        
        employees = TTKApp.getModel().getEmployeeMgr().getEmployees();
        setOptions(spinnerEmployee, employees);
        // setDefaultEmployee reads both employees and user, so it must run after both are loaded
        // above.
        setDefaultEmployee();
        if (defaultEmployee != null)
            spinnerEmployee.setSelectedItem(defaultEmployee);
        
        setScanEditText(editTextBillCode);
                
        billListAdapter = new BillListAdapter<Delivery>(this, deliverys) {
            
            @Override
            protected void onDelete(int position, Delivery bill) {
                delete(bill);
            }
            
        };
        listViewDelivery.setAdapter(billListAdapter);
         
        // Losing focus refreshes the money with the alert off, so typing a code and moving away
        // never opens the dialog; only scans and pay refreshes pass true.
        editTextBillCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateMoney(false);
                }
            }
        });
    }
    
    @Override
    protected ListView getBillListView() {
        return listViewDelivery;
    }

    @Override
    protected BillMgr getBillMgr() {
        return deliveryMgr;
    }

    @Override
    protected List<? extends Bill> getBills() {
        return deliverys;
    }

    /**
     * For codes starting with "776", shows the amount DeliveryMgr returns; any other code clears
     * the field. The dialog appears only when alert is true and the amount is null.
     */
    private void updateMoney(boolean alert) {
        String billCode = editTextBillCode.getText().toString();
        if(billCode.startsWith("776")){
        	String money = deliveryMgr.getMoney(billCode);
        	// A null amount shows as an empty field, which is then what onAdd copies into the
        	// delivery.
        	textViewMoney.setText(money);
        	if(money==null&&alert){
        		new AlertDialog.Builder(this)
                .setTitle(" ")
                .setMessage("此件为到付，勿忘收取到付款！")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    // The button needs no action of its own; pressing it just closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
        	}
        }else{
        	textViewMoney.setText("");
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes back to the code field on every resume, so the next scan or typed code lands
        // there.
        editTextBillCode.requestFocus();
    }
    
    private void setOptions(SpinnerAutoCompleteTextView spinner, List<?> options) {
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
    
    /**
     * An empty weight passes, because weight is optional. Otherwise the value must parse, have at
     * most two decimals and lie in (0, 50]. For example, "12.345" splits into "12" and "345" and
     * is rejected for having three decimals; "0" fails the range check; "abc" throws
     * NumberFormatException.
     */
    private boolean validWeight(){
        String weightStr = editTextWeight.getText().toString();
        if(!weightStr.isEmpty()){
            try{
                float weight = Float.valueOf(weightStr);
                // The dot is escaped because split takes a regular expression, where a bare "."
                // would match every character.
                String[] splits = weightStr.split("\\.");
                if(splits.length == 2 && splits[1].length() > 2){
                    editTextWeight.setError("最多2位小数");
                    return false;
                } else if(weight <= 0 || weight > 50){
                    editTextWeight.setError(getString(R.string.sign_error_weight));
                    return false;
                }
            }catch(NumberFormatException e){
                editTextWeight.setError(getString(R.string.sign_error_weight));
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected boolean validInput(EditText... allFields) {
        // validWeight sits on the left of &&, so it always runs and shows its own error even when
        // the generic check has already failed.
        boolean valid = super.validInput(allFields);
        if(!(validWeight() && valid)){
            valid = false;
        }
        return valid;
    }
    
    public void onAdd(View view) {
        // Only the bill code goes through the generic check; the weight is checked by the
        // validInput override above.
        if (validInput(editTextBillCode)){
        	
            hiddenSoftKeyboard();
            Delivery delivery = new Delivery();
            delivery.setUser(user);
            delivery.setBillCode(editTextBillCode.getText().toString());
            try {
                // If the spinner throws TTKException, the add stops quietly and nothing is saved.
                delivery.setEmployee((Employee) spinnerEmployee.getSelectedItem());
            } catch (TTKException e) {
                return;
            }
            delivery.setDate(System.currentTimeMillis());
            delivery.setWeight(editTextWeight.getText().toString());
            // The money comes from the text view, so it is whatever updateMoney last showed,
            // possibly empty.
            delivery.setMoney(textViewMoney.getText().toString());
            new AddDeliveryTask(this).execute(delivery);
        }			     	
    }
    
    public void onEmployeeRefresh(View view) {
        new ResfreshEmployeeTask(this).execute((Void)null);
    }
    
    public void onRefreshDeliveryPays(View view) {
        new ResfreshDeliveryPaysTask(this).execute((Void)null);
    }
    
    @Override
    protected void onBarcodeScaned(String barcode) {
        super.onBarcodeScaned(barcode);
        updateMoney(true);
    }
    
    private void delete(Delivery delivery) {
        // DeliveryMgr decides whether the delete is allowed. When it refuses, the list stays
        // unchanged and a toast is shown instead.
        if (deliveryMgr.delete(delivery)) {
            deliverys.remove(delivery);
            billListAdapter.notifyDataSetChanged();
            speak("删除成功");
        } else {
            Toast.makeText(this, "记录已上传，无法删除", Toast.LENGTH_LONG).show();;
        }
    }
    
    /**
     * Picks the first employee whose code equals the user's site code and employee code joined by
     * a dot: site "100" and employee "7" give "100.7". The early return means an employee already
     * chosen is never replaced.
     */
    private void setDefaultEmployee() {
        if (defaultEmployee != null)
            return;
        
        String defaultEmpCode = user.getSiteCode() + "." + user.getEmpCode();
        Employee e;
        for (int i = 0; i < employees.size(); i++) {
            e = employees.get(i);
            if (e.getEmpCode().equals(defaultEmpCode)) {
                defaultEmployee = e;
                return;
            }
        }
    }
    
    private class AddDeliveryTask extends AsyncTaskWithProgressDialog<Delivery> {
        private Delivery delivery;
        
        public AddDeliveryTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Delivery... deliverys) {
            // The delivery is kept in a field so onSuccess, which runs later, can add the same
            // object to the list.
            delivery = deliverys[0];
            try {
                deliveryMgr.add(delivery);
                return null;
            } catch (TTKException e) {
                return e;
            }
        }

        @Override
        protected void onSuccess() {
            editTextBillCode.setText("");
            // Inserting at index 0 puts the new bill at the top, where BillListAdapter's countdown
            // gives it the highest number.
            deliverys.add(0, delivery);
            billListAdapter.notifyDataSetChanged();
        }
    }
    
    private class ResfreshEmployeeTask extends AsyncTaskWithProgressDialog<Void> {

        public ResfreshEmployeeTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            try {
                TTKApp.getModel().getEmployeeMgr().syncEmployees(DeliveryActivity.this);
                return null;
            } catch (TTKException e) {
                return e;
            }
        }

        @Override
        protected void onSuccess() {
            // The current selection is read before setOptions swaps in a new adapter, so it can be
            // restored afterwards. A TTKException leaves oldEmployee null, and then nothing is
            // reselected.
            Employee oldEmployee = null;
            try {
                oldEmployee = (Employee) spinnerEmployee.getSelectedItem();
            } catch (TTKException e) {
                
            }
            setOptions(spinnerEmployee, TTKApp.getModel().getEmployeeMgr().getEmployees());
            if (oldEmployee != null)
                spinnerEmployee.setSelectedItem(oldEmployee);
            // Opens the refreshed list so the user can see the synced employees at once.
            spinnerEmployee.showDropDown();
        }
    }
    private class ResfreshDeliveryPaysTask extends AsyncTaskWithProgressDialog<Void> {

        public ResfreshDeliveryPaysTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            try {
            	deliveryMgr.syncDeliveryPays(DeliveryActivity.this);
                return null;
            } catch (TTKException e) {
                return e;
            }
        }

        @Override
        protected void onSuccess() {
            // Once new pay data is synced, the money for the current code is worked out again with
            // the alert on.
            updateMoney(true);
        }
    }
}
