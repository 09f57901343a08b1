/*
 * Calls NetWorkState.judgeNetState for every broadcast it receives, whatever the action. Only for
 * a connectivity change action does it then post a NetStateEvent on the default EventBus, carrying
 * the current connection flag with fromReceiver set to true.
 */
package com.prilato.xiangxue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.util.NetWorkState;

import de.greenrobot.event.EventBus;

public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetWorkState.judgeNetState(context);
        //网络发生变化会调用
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EventBus.getDefault().post(new NetStateEvent(NetWorkState.isNetworkConnected(context), true));
        }
    }

}
