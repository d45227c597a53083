/*
 * Shows one fixed text as a long toast in the given context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class huluxia {	 
	public static void toast(Context context){
		Toast.makeText(context, "葫芦侠三楼【DEF】破解组Sunny原创破解，更多游戏尽在www.huluxia.com", Toast.LENGTH_LONG).show();
	}
}
