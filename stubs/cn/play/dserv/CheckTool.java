// Stand-in for China Telecom's exit service: a plain two-button exit dialog.
package cn.play.dserv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CheckTool
{
    public static void exit(Activity activity, final ExitCallBack callback)
    {
        new AlertDialog.Builder(activity)
            .setMessage("Exit the game?")
            .setPositiveButton("Exit", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.exit();
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.cancel();
                }
            })
            .show();
    }
}
