/*
 * Connects the game to the MM purchase SDK. initializeActivity registers the app credentials and
 * one shared IAPListener. pay turns the ord_pay_type entry of the order data into a paycode and
 * starts the order on the UI thread. The SDK's billing callback is forwarded to native code on the
 * Cocos2d-x GL thread, as 3 for status 102 or 1001 and as -1 for any other status. Activity pause
 * and resume are passed to MobileAgent. pay reads the activity and SDK instance that
 * initializeActivity stores, so initializeActivity has to run first.
 */
package com.dormetra.pkx.jni.cmcc;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.cmcc.omp.security.CmccOmpSecurityInterface;
import com.dormetra.pkx.jni.IServiceProvider;
import com.dormetra.pkx.jni.SpCallback;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SpCMCC implements IServiceProvider
{
    private static final String TAG = "MM_SDK";

    /**
     * Queued onto the GL thread with queueEvent, so the native pay callback runs there and not on
     * the SDK's callback thread. It collapses every SDK status into two native codes: 102 or 1001
     * gives 3, and any other value, such as 0, gives -1.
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
            if(mBillingStatus==102||mBillingStatus==1001)
            {
                SpCallback.nativePayResultCallback(3, "");
            }
            else
            {            
                SpCallback.nativePayResultCallback(-1, "");
            }
        }
    }
    
    private String _orderId;
    private int _orderPayType;
    private String _orderCode;
    
    private Activity _gameActivity = null;
    private int _orientation = 1;
    private IAPListener _mmListener = null;
    /**
     * Indexed by ord_pay_type from the order data, so valid indices are 0 to 12. A larger or
     * negative value throws inside pay, where it is caught, so no order starts.
     */
    private static final String[] _paycodeMap = {
        "",
        "30000877853801",
        "30000877853802",
        "30000877853803",
        "30000877853804",
        "30000877853805",
        "30000877853806",
        "30000877853807",
        "30000877853808",
        "30000877853809",
        "30000877853810",
        "30000877853811",
        "30000877853812"};
    
    private static final String _appId = "YOUR_MM_APP_ID";
    private static final String _appKey = "YOUR_MM_APP_KEY";
    private Purchase _purchaseMM;
    
    @Override
    public int getID() 
    {
        return 1;
    }
    
    @Override
    public void initializeActivity(Activity mainActivity)
    {
        _gameActivity = mainActivity;
        
        Log.d(TAG, "CMCC OMP VERSION: "+CmccOmpSecurityInterface.getVersion());
        
        // setAppInfo and init sit in separate try blocks, so a failure while registering the app
        // info is logged and init is still attempted.
        _purchaseMM = Purchase.getInstance();	
        try {
			_purchaseMM.setAppInfo(_appId, _appKey, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
        	// The listener is created once and reused, so a second call to initializeActivity
        	// hands the SDK the same listener instance.
        	if(_mmListener==null)
        	{
        		_mmListener = new IAPListener();
        	}
        	_purchaseMM.init(_gameActivity, _mmListener);
		} 
		catch (Exception e) {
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
		MobileAgent.onPause(_gameActivity);
    }
    
    @Override
    public void onActivityResumed() 
    {
		MobileAgent.onResume(_gameActivity);
    }
    
    @Override
    public void setOrientation(int orientation)
    {
        _orientation = orientation;
    }
    
    @Override
    public void pay(String orderId, int usd, int point, Object data)
    {
        try
        {
            int payStyle = 0;
            
            // A data object that is not a HashMap throws ClassCastException, and a missing
            // ord_pay_type makes parseInt throw. Both land in the outer catch, so no order starts
            // and native code gets no result. Null data falls back to pay type 0.
            HashMap<String, String> extraMap = (HashMap<String, String>)data;
            
            if(extraMap!=null)
            {
                payStyle = Integer.parseInt(extraMap.get("ord_pay_type"));
            }
            
            this._orderId = orderId;
            this._orderPayType = payStyle;
            this._orderCode = _paycodeMap[this._orderPayType];
            
            // The order itself is placed on the UI thread. The runnable reads _orderCode and the
            // activity when it runs, and the result arrives later through
            // IAPListener.onBillingFinish.
            this._gameActivity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Log.d(TAG, "SpSDK.paying: ThreadId="+Thread.currentThread().getId());
                    try
                    {
                        _purchaseMM.order(_gameActivity, _orderCode, _mmListener); 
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
     * Receives the MM SDK callbacks. Only onBillingFinish reaches native code; the query and
     * unsubscribe callbacks just print a message.
     */
    public static class IAPListener implements OnPurchaseListener 
	{
		@Override
		public void onAfterApply() {

		}

		@Override
		public void onAfterDownload() 
		{

		}

		@Override
		public void onBeforeApply() 
		{

		}

		@Override
		public void onBeforeDownload() 
		{

		}
		
		@Override
		public void onBillingFinish(int status, HashMap arg1) 
		{
		    Log.d(TAG, "IAPListener。onBillingFinish: ThreadId="+Thread.currentThread().getId());
			Log.d(TAG, "billing finish, status code = " + status);
			
			String result = "订购结果：订购成功";
			
			// For the two success statuses, Paycode and TradeID from the result map are appended
			// only when non-blank. For example, Paycode P1 with a blank TradeID yields the base
			// text plus ",Paycode:P1".
			if (status == 102	|| status == 1001 ) 
			{ 
				if (arg1 != null) 
				{
                    String Paycode = (String) arg1.get("Paycode");
                    if (Paycode != null && Paycode.trim().length() != 0) 
                    {
                        result = result+ ",Paycode:" + Paycode;
                    }     
                    
                    String TradeID = (String) arg1.get("TradeID");
                    if (TradeID != null && TradeID.trim().length() != 0) 
                    {
                        result = result+ ",tradeid:" + TradeID;
                    }
				}
			} 
			else
			{
				// Any other status prints the SDK's reason text for that status code.
				result = "订购结果："+Purchase.getReason(status);
			}
			
            // Queued for every status, success or not; IAPBillingCallback does the status mapping
            // on the GL thread.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new IAPBillingCallback(status));
			
			System.out.println(result);
		}
		
		@Override
		public void onInitFinish(int status)
		{
		    Log.d(TAG, "IAPListener。onInitFinish: ThreadId="+Thread.currentThread().getId());
			Log.d(TAG, "Init finish, status code = " + status);
		}
		
		@Override
		public void onQueryFinish(int status, HashMap arg1)
		{
			String result = "查询成功,该商品已购买";
			// Only status 101 reads the result map, appending LeftDay, OrderId and Paycode when
			// each is non-blank; any other status prints the SDK's reason text.
			if (status != 101)
			{
				result = "查询结果："+Purchase.getReason(status);
			} 
			else 
			{
				String LeftDay = (String) arg1.get("LeftDay");
				if (LeftDay != null && LeftDay.trim().length() != 0)
				{
					result =   result+",剩余时间 ： "+ LeftDay;
				}
				String OrderId = (String) arg1.get("OrderId");
				if (OrderId != null && OrderId.trim().length() != 0) 
				{
					result =  result +",OrderID ： " + OrderId;
				}
				String Paycode = (String) arg1.get("Paycode");
				if (Paycode != null && Paycode.trim().length() != 0) 
				{
					result = result+ ",Paycode:" + Paycode;
				}
			}
			System.out.println(result);
		}

		@Override
		public void onUnsubscribeFinish(int status) 
		{
			String result = "退订结果：" + Purchase.getReason(status);

			System.out.println(result);
		}
	}
}
