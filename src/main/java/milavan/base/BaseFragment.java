/*
 * Base fragment that gives subclasses shortcuts to CNSDK singletons (the Volley queue,
 * preferences, the account service and local broadcast registration) and to the host activity's
 * Display. The activity is cast to ToolbarActivity on attach, so every host must be one. The
 * lifecycle overrides only call through to super.
 */
package milavan.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import milavan.cpsdk.CNSDK;
import milavan.services.account.AccountService;

import com.android.volley.RequestQueue;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and never cleared, so it is null until the fragment first attaches.
     */
    private ToolbarActivity mBaseActivity;

    protected final RequestQueue requestQueue() {
        return CNSDK.instance().requestQueue();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is not a ToolbarActivity.
        mBaseActivity = (ToolbarActivity) activity;
    }


    @Override
    public void onCreate(@Nullable Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedinstanceState) {
        super.onActivityCreated(savedinstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void setTitle(String title) {
        getActivity().setTitle(title);
    }

    protected SharedPreferences preferences() {
        return CNSDK.instance().preferences();
    }

    public AccountService accountService() {
        return CNSDK.instance().accountService();
    }

    protected Display getDisplay() {
        // Uses the activity cached at attach time, so calling this before onAttach throws
        // NullPointerException.
        return mBaseActivity.getCpDisplay();
    }

    protected void registerLocalReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        CNSDK.instance().registerLocalReceiver(broadcastReceiver, intentFilter);
    }

    protected void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver) {
        // Pass the same receiver instance that was given to registerLocalReceiver.
        CNSDK.instance().unregisterReceiver(broadcastReceiver);
    }
    public Toolbar getToolbar(){
        // Unlike getDisplay, this reads getActivity() on every call, so it fails with a
        // NullPointerException while the fragment is detached.
        return ((ToolbarActivity)getActivity()).getCpDisplay().getToolbar();
    }

}
