package unnamed;

import android.content.Context;
import android.widget.Toast;

public class huluxia {	 
	public static void toast(Context context){
		// Shows a long toast; the context is used once and not kept.
		final Context mcontext = context;
	 	Toast.makeText(mcontext, "葫芦侠三楼【DEF】破解组Sunny原创破解，更多游戏尽在www.huluxia.com", Toast.LENGTH_LONG).show();
	}
}
