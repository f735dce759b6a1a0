/*
 * Logs the "push_msg" string extra of broadcasts whose action matches one of two fixed names; any
 * other action is ignored.
 */
package com.zendera.overseascompass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendera.overseascompass.utils.CustomLog;

public class TransferMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFY_SWITCH ="com.zendera.compass.switch_action";
    public static final String PUSH_KEY = "push";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
            // Calling equals on the literal means a null action falls through both branches
            // without throwing.
            if("com.lantern.push.action.TRANSFER".equals(action)){
                String data = intent.getStringExtra("push_msg");
                CustomLog.e("push=1"+data);
            }else if("custome_action_name".equals(action)){
                String data = intent.getStringExtra("push_msg");
                CustomLog.e("push="+data);
            }

    }
}
