/*
 * Connects the game to the EgamePay SDK. initializeActivity initializes the SDK and creates one
 * listener, and pay maps ord_pay_type to a tools alias and starts payment on the UI thread. The
 * listener's success, failure and cancel callbacks are queued to the Cocos2d-x GL thread as native
 * codes 3, -1 and -2. tryExit shows the SDK exit dialog on the UI thread and reports a confirmed
 * exit to native code on the GL thread. EgameAgent receives activity pause and resume.
 */
package com.dormetra.pkx.jni.telecom;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.dormetra.pkx.jni.IServiceProvider;
import com.dormetra.pkx.jni.SpCallback;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SpTELECOM implements IServiceProvider
{
    private static final String TAG = "TELE_SDK";
    
    /**
     * Unlike the status-mapping versions in the other providers, this passes the status straight
     * through, so IAPListener must already supply the native code (3, -1 or -2).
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
            SpCallback.nativePayResultCallback(mBillingStatus, "");
        }
    }
    private String _orderId;
    private int _orderPayType;
    private String _orderCode;
    
    private Activity _gameActivity = null;
    private int _orientation = 1;
    private IAPListener _payListener = null;
    /**
     * Indices 0 to 12 are valid, and index 4 is an empty entry like index 0. An out-of-range
     * ord_pay_type throws and is caught in pay.
     */
    private static final String[] _paycodeMap = {
        "",
        "5170230",
        "5170231",
        "5170232",
        "",
        "5170233",
        "5170234",
        "5170235",
        "5170236",
        "5170237",
        "5170238",
        "5170239",
        "5170240"};
    
    @Override
    public int getID() 
    {
        return 3;
    }
    
    @Override
    public void initializeActivity(final Activity mainActivity)
    {
        this._gameActivity = mainActivity;
        
		try {
			// The listener is created before init and reused across later calls. It is handed to
			// the SDK with each payment in pay, not here.
			if(_payListener == null) {
				_payListener = new IAPListener();
			}
			EgamePay.init(this._gameActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void initializeApp(final Application application) 
    {
    }

    @Override
    public void onActivityPaused()
    {
		// Uses the activity stored by initializeActivity; before that call it passes null.
		EgameAgent.onPause(this._gameActivity);
    }
    
    @Override
    public void onActivityResumed() 
    {
		EgameAgent.onResume(this._gameActivity);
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
            
            // Data that is not a HashMap, or a missing ord_pay_type, throws and is caught by the
            // outer catch, leaving no payment started and no native result. Null data falls back
            // to pay type 0.
            HashMap<String, String> extraMap = (HashMap<String, String>)data;
            
            if(extraMap!=null)
            {
                payStyle = Integer.parseInt(extraMap.get("ord_pay_type"));
            }
            
            this._orderId = orderId;
            this._orderPayType = payStyle;
            this._orderCode = _paycodeMap[this._orderPayType];
            
            // Payment starts on the UI thread, and its outcome comes back later through
            // IAPListener, not through this method.
            this._gameActivity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Log.d(TAG, "SpSDK.paying: ThreadId="+Thread.currentThread().getId());
                    try
                    {
                    	// The SDK takes the alias under the toolsAlias key; a fresh map is built
                    	// for each payment.
                    	HashMap<String, String> paymentParams = new HashMap<String, String>();
                    	paymentParams.put("toolsAlias", _orderCode);
                    	EgamePay.pay(_gameActivity, paymentParams, _payListener);    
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
    
    /**
     * Returns 0 at once, before the user answers. The outcome arrives later: nativeExitCallback(0)
     * on confirm and nothing at all on cancel.
     */
    @Override
    public int tryExit()
    {
    	this._gameActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run()
            {
                CheckTool.exit(_gameActivity, new ExitCallBack() 
                {
                    @Override
                    public void exit() 
                    {
                        // The exit confirmation is reported from the GL thread, the same thread
                        // used for pay results.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                try
                                {
                                    SpCallback.nativeExitCallback(0);
                                } 
                                catch (Exception e) 
                                {
                                    e.printStackTrace();
                                }                      
                            }
                        });
                    }

                    @Override
                    public void cancel()
                    {
                    }
                });
            }
        });
    	return 0;
    }
    
    public static class IAPListener implements EgamePayListener 
	{
		@Override
		public void payFailed(Map<String, String> paymentInfo, int code) 
		{
		    Log.d(TAG, "IAPListener。onBillingFinish: ThreadId="+Thread.currentThread().getId());
			Log.d(TAG, "billing finish: failed, code="+code);
            // Failure codes from the SDK are only logged; native code always receives -1 for a
            // failure.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new IAPBillingCallback(-1));
        }
		
		@Override
		public void payCancel(Map<String, String> paymentInfo) 
		{
            Log.d(TAG, "IAPListener。onBillingFinish: ThreadId="+Thread.currentThread().getId());
		    Log.d(TAG, "billing finish: cancel");
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new IAPBillingCallback(-2));
		}
		
        @Override    
        public void paySuccess(Map<String, String> paymentInfo) 
        {
            Log.d(TAG, "IAPListener。onBillingFinish: ThreadId="+Thread.currentThread().getId());
            Log.d(TAG, "billing finish: successfully");
            
            // toolsDesc is used only for the printed message. A missing entry prints as null, and
            // the native result is 3 regardless.
            String toolsDesc = paymentInfo.get("toolsDesc");
			String retString = "道具"+toolsDesc+"支付成功";
  
			System.out.println(retString);

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new IAPBillingCallback(3));
        }
	}
}
