// Stand-in for China Telecom's eGame pay SDK: the listener that the SDK reports to.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener
{
    void paySuccess(Map<String, String> paymentInfo);

    void payFailed(Map<String, String> paymentInfo, int code);

    void payCancel(Map<String, String> paymentInfo);
}
