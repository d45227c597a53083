// Stand-in for China Telecom's exit service: the answer of its exit dialog.
package cn.play.dserv;

public interface ExitCallBack
{
    void exit();

    void cancel();
}
