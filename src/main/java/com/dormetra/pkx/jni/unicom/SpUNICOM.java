/*
 * Connects the game to the Unicom Utils pay SDK. initializeApp initializes the SDK with the
 * application, and initializeActivity only creates the listener. pay maps ord_pay_type to a
 * paycode and starts payment on the UI thread with that listener. Its PayResult callback logs the
 * description and queues IAPBillingCallback on the Cocos2d-x GL thread, which turns status 1 into
 * 3, status 3 into -2 and anything else into -1. initializeApp and initializeActivity both have to
 * run before pay.
 */
package com.dormetra.pkx.jni.unicom;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dormetra.pkx.jni.IServiceProvider;
import com.dormetra.pkx.jni.SpCallback;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SpUNICOM implements IServiceProvider
{
    private static final String TAG = "UNI_SDK";

    private String _orderId;
    private int _orderPayType;
    private String _orderCode;
    
    private Activity _gameActivity = null;
    private int _orientation = 1;
    private IAPListener _payListener = null;
    private Application _gameApplication = null;
    /**
     * Valid indices are 0 to 12, and index 4 is empty like index 0. An out-of-range ord_pay_type
     * throws and is caught in pay.
     */
    private static final String[] _paycodeMap = {
        "",
        "001",
        "002",
        "003",
        "",
        "004",
        "005",
        "006",
        "007",
        "008",
        "009",
        "010",
        "011"};
    
    @Override
    public int getID()
    {
        return 2;
    }
    
    @Override
    public void initializeActivity(final Activity mainActivity)
    {
        this._gameActivity = mainActivity;
        
        if(_payListener == null)
        {
            _payListener = new IAPListener();
        }
        
    }
    
    @Override
    public void initializeApp(final Application application) 
    {
        this._gameApplication = application;
        
        // The listener given at init has an empty body; payment results arrive only through the
        // IAPListener passed with each pay call.
        Utils.getInstances().initSDK(_gameApplication, new Utils.UnipayPayResultListener() 
        {
            @Override
            public void PayResult(String arg0, int arg1, int arg2, String arg3) 
            {
            }
        });
    }

    @Override
    public void onActivityPaused()
    {
        Utils.getInstances().onPause(this._gameActivity);
    }
    
    @Override
    public void onActivityResumed() 
    {
        Utils.getInstances().onResume(this._gameActivity);
    }
    
    @Override
    public void setOrientation(int orientation)
    {
        this._orientation = orientation;
    }
    
    @Override
    public void pay(String orderId, int usd, int point, Object data)
    {
        try
        {
            int payStyle = 0;
            
            // Data that is not a HashMap, or a missing ord_pay_type, throws and is caught below,
            // so no payment starts and no native result is sent.
            HashMap<String, String> extraMap = (HashMap<String, String>)data;
            
            if(extraMap!=null)
            {
                payStyle = Integer.parseInt(extraMap.get("ord_pay_type"));
            }
            
            this._orderId = orderId;
            this._orderPayType = payStyle;
            this._orderCode = _paycodeMap[this._orderPayType];
            
            this._gameActivity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Log.d(TAG, "SpSDK.paying: ThreadId="+Thread.currentThread().getId()+", code="+_orderCode);
                    try 
                    {
                        Utils.getInstances().pay(_gameActivity, _orderCode, _payListener);
                    } 
                    catch (Exception e) 
                    {
                        e.printStackTrace();
                    }                        
                }
            });        
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void login()
    {
    }
    
    @Override
    public int tryExit()
    {
    	return -1;
    }
    
    /**
     * Maps SDK statuses to the native codes the other providers use: 1 becomes success 3, 3
     * becomes -2 (the code SpTELECOM sends on cancel), and every other status becomes -1.
     */
    private static class IAPBillingCallback implements Runnable 
    {
        int mBillingStatus;
        
        public IAPBillingCallback(int status) 
        {
            mBillingStatus = status;
        }
        
        @Override
        public void run() 
        {
            Log.d(TAG, "IAPBillingCallback: ThreadId="+Thread.currentThread().getId());
            if(mBillingStatus==1)
            {
                SpCallback.nativePayResultCallback(3, "");
            }
            else if(mBillingStatus==3)
            {
                SpCallback.nativePayResultCallback(-2, "");
            }
            else
            {            
                SpCallback.nativePayResultCallback(-1, "");
            }
        }
    }
    
    public static class IAPListener implements Utils.UnipayPayResultListener 
	{
		@Override
		public void PayResult(String paycode, int status, int type, String desc) 
		{
            // The description is logged as space-separated hex bytes of its default-charset
            // encoding, so "ab" becomes "61 62 "; on status 1 it is dropped. A null desc throws
            // here, the exception is swallowed, and the result is still queued below.
            String ms = "";
            try
            {
                byte[] bs = desc.getBytes();
                for(int i=0; i<bs.length; ++i)
                {
                    ms += String.format("%02X ", bs[i]);
                }
                if(status==1) ms = "";
            }
            catch(Exception ex)
            {
            }
            
		    Log.d(TAG, "IAPListener.PayResult: ThreadId="+Thread.currentThread().getId());
			Log.d(TAG, "billing finish, status code = " + status + ", desc='"+ms+"'");
			
            // Queued whatever happened during logging, so the GL thread gets exactly one native
            // result for each PayResult call.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new IAPBillingCallback(status));
        }
    }
}
