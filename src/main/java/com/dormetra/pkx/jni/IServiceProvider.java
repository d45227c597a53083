/*
 * Common surface of the carrier providers that MainActivity picks from: lifecycle hooks, payment,
 * login and exit.
 */
package com.dormetra.pkx.jni;

import android.app.Activity;
import android.app.Application;

public interface IServiceProvider
{
    public int getID();

    public void initializeActivity(Activity mainActivity);

    public void initializeApp(Application application);

    public void onActivityPaused();

    public void onActivityResumed();

    public void setOrientation(int orientation);

    public void pay(String orderId, int usd, int point, Object data);

    public void login();

    /**
     * Returns 0 when the provider shows its own exit dialog, -1 otherwise.
     */
    public int tryExit();
}
