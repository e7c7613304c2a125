/*
 * Keeps one bill listener for a bill manager and lets subclasses notify it, doing nothing when no
 * listener is set.
 */
package com.norbeto.ttk.model;

public abstract class BaseBillMgr implements BillMgr{

	private BillListener billListener;
	
	@Override
	public void setBillListener(BillListener billListener) {
		this.billListener = billListener;
	}

	protected void fireBillChanged(){
		if(this.billListener != null){
			this.billListener.onBillChanged();
		}
	}
}
