/*
 * Shows Android toasts through one shared instance bound to the first non-null Context passed in,
 * logging any failure to show instead of throwing it.
 */
package tw.com.velnolia.app.ccfapp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastAgent {
Context context;
Logger log = new Logger(this.getClass());
static ToastAgent instance;
private ToastAgent() {

}
/**
 * Once the instance exists, later contexts are ignored; while none exists, a null context returns
 * null.
 */
public static ToastAgent getAgent(Context context){
	if(instance==null&&context!=null){
		instance = new ToastAgent();
		instance.context = context; 
		}
	return instance;
}
public void toast(String message){
	toast(message,Toast.LENGTH_SHORT);
	}
public void toast(String message,int duration){
	try{
		Toast.makeText(context, message, duration).show();
	}catch(Exception e){
		log.e("toast", message,e);
	}
	}
/**
 * The int overloads take a string resource id, which makeText resolves through the stored context.
 */
public void toast(int message){
	toast(message,Toast.LENGTH_SHORT);
	}
public void toast(int message,int duration){
	try{
	Toast.makeText(context, message, duration).show();
	}catch(Exception e){
		log.e("toast", "string res-id:"+message,e);
	}
	}
}
