/*
 * Prompts the user to supply an Alipay account when the current Alipay user has none. It reads the
 * pay account from the app-wide model and, only when that value is null or empty, shows a dialog
 * whose positive button opens the account editing screen.
 */
package com.norbeto.ttk.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.view.me.AlipayActivity;

public class BindAlipayManager {
    public static void BindAlipay(final Context context){
        String payaccount = TTKApp.getModel().getAliPayMgr().getUser().getPayaccount();
        if(TextUtils.isEmpty(payaccount)){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("您没有提交支付宝账号");
            builder.setPositiveButton("去编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(context, AlipayActivity.class);
                    context.startActivity(intent);
                }
            });
            // A null listener means the cancel button only dismisses the dialog.
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }
}
