/*
 * Hosts the game: on create it picks a carrier payment provider from the SIM operator code,
 * initializes it with the application and then the activity, and binds CommService. The provider
 * and the service binder live in static fields, so the static getters hand the latest ones to code
 * outside the activity, such as the tests and the start command. Pause and resume are forwarded to
 * the provider, so onCreate must have set it first.
 */
package com.dormetra.pkx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.dormetra.pkx.jni.IServiceProvider;
import com.dormetra.pkx.jni.cmcc.SpCMCC;
import com.dormetra.pkx.jni.telecom.SpTELECOM;
import com.dormetra.pkx.jni.unicom.SpUNICOM;
import com.dormetra.pkx.service.CommService;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

import unnamed.huluxia;

public class MainActivity extends Cocos2dxActivity
{
    private static IServiceProvider _serviceProvider = null;
    /**
     * Null until the connection below reports the bind, and null again after a disconnect.
     */
    private static CommService.CommBinder _commBinder = null;

    private ServiceConnection _commConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast holds because CommService's onBind returns its CommBinder, as the tests
            // also rely on.
            _commBinder = (CommService.CommBinder)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            _commBinder = null;
        }
    };

    public static IServiceProvider getServiceProvider()
    {
        return _serviceProvider;
    }

    public static CommService.CommBinder getCommBinder()
    {
        return _commBinder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        huluxia.toast(this);

        String operator = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // 46001, 46006 and 46009 give SpUNICOM (ID 2), and 46003, 46005 and 46011 give SpTELECOM
        // (ID 3); any other code, such as 46000 or an empty one with no SIM, falls to SpCMCC (ID
        // 1).
        if(Arrays.asList("46001", "46006", "46009").contains(operator))
        {
            _serviceProvider = new SpUNICOM();
        }
        else if(Arrays.asList("46003", "46005", "46011").contains(operator))
        {
            _serviceProvider = new SpTELECOM();
        }
        else
        {
            _serviceProvider = new SpCMCC();
        }
        // Application first, then activity, before anything can pause, resume or pay.
        _serviceProvider.initializeApp(getApplication());
        _serviceProvider.initializeActivity(this);

        // The bind completes later, when onServiceConnected fills the static binder;
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, CommService.class), _commConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        _serviceProvider.onActivityPaused();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _serviceProvider.onActivityResumed();
    }
}
