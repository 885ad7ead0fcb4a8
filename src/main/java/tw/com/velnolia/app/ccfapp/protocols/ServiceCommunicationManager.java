/*
 * Process-wide singleton that binds to the app's own service and routes messages both ways.
 * Outgoing bundles become Messages sent through the service's Messenger; until onServiceConnected
 * supplies that Messenger, they wait in pendingMessages. Incoming messages arrive either on
 * localHandler or through a broadcast receiver that is not exported. Both paths parse the data
 * with CommunicateMessage and call every receiver registered under the matching key in
 * serviceMessageListenerPool.
 */
package tw.com.velnolia.app.ccfapp.protocols;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import tw.com.velnolia.app.ccfapp.utils.Logger;

public class ServiceCommunicationManager implements ServiceCommunicationProtocol {
	
	private Logger log = new Logger(getClass());

	/**
	 * Intent action used to bind the service in the constructor.
	 */
	public static final String REMOTE_SERVICE_ID = 
			"tw.com.velnolia.app.ccfapp"+".REMOTE_SERVICE";
	public static final String SML_KEY_SERVICE_REPLY = 
			"tw.com.velnolia.app.ccfapp"+".service.reply";
	
	private static ServiceCommunicationManager protocolManagement = null;
	
	Messenger localMessenger;
	Messenger remoteMessenger; 
	
	private Context appContext;
	/**
	 * Receivers grouped by key; a set is created on the first registration and dropped whole when
	 * its key is removed.
	 */
	private ConcurrentHashMap<String, HashSet<OnServiceMessageReceiver>> serviceMessageListenerPool;
	private ReceiverServiceData receiverComponent;
	/** Commands sent before the bind has completed; they go out once the service is connected. */
	private ArrayList<Message> pendingMessages = new ArrayList<Message>();
	
	@SuppressLint("HandlerLeak")
	private Handler localHandler = new Handler() {

		
		@Override
		public void handleMessage(Message msg) {
			
			msg.getData();
			processMessage(msg);
			super.handleMessage(msg);
		}
		
		
		void processMessage(Message msg) {
			
			CommunicateMessage cm = 
					CommunicateMessage.parseCommunicateMessage(msg);
			cm.readMessageData(msg.getData());
			
			// the reply callback key takes precedence over the message's own key
			String recKey = msg.getData().getString(CommunicateMessage.MSG_KEY_RECEIVER_CALLBACK);
			// Example: a reply carrying the callback key "k1" goes only to the receivers under
			// "k1", even when the message's own generalMessageKey differs.
			HashSet<OnServiceMessageReceiver> callbacks = 
					serviceMessageListenerPool.get((recKey != null)?recKey:cm.generalMessageKey());
			if(callbacks != null) {
				for(OnServiceMessageReceiver callback : callbacks) {
					callback.onMessageReceiver(cm);
				}
			}
		}
		
		
	};

	public void registerOnServiceMessageReceiver(String key, OnServiceMessageReceiver callBack) {
		
		// The first registration under a key creates its set; adding a receiver already in the set
		// has no effect, because HashSet ignores duplicates.
		if(!serviceMessageListenerPool.containsKey(key)) {
			serviceMessageListenerPool.put(key, new HashSet<OnServiceMessageReceiver>());
		}
		
		serviceMessageListenerPool.get(key).add(callBack);
	}

	public void registerOnServiceMessageReceiver(CommunicateMessage cm, OnServiceMessageReceiver callBack) {
		
		registerOnServiceMessageReceiver(cm.generalMessageKey(), callBack);
	}

	public void removeOnServiceMessageReceiver(String key, OnServiceMessageReceiver callBack) {
		// Nothing happens for an unknown key; a set emptied here stays in the pool under its key.
		if(serviceMessageListenerPool.containsKey(key)) {
			serviceMessageListenerPool.get(key).remove(callBack);
		}
		
	}

	public void removeOnServiceMessageReceiver(String key) {
		
		// Drops every receiver under the key at once.
		serviceMessageListenerPool.remove(key);
	}

    public void removeOnServiceMessageReceiver(CommunicateMessage cm) {

        removeOnServiceMessageReceiver(cm.generalMessageKey());
    }

	public void sendCommand(Bundle message){
		sendCommand(message ,null);
	}
	
	public void sendCommand(Bundle message, Messenger replyMessenger) {

		Messenger reply = localMessenger;
		if(replyMessenger != null) { 
			reply = replyMessenger;
		}
		
		Message msg = Message.obtain();
		// The bundle must carry the command as an int under CMD's name; getInt yields 0 when that
		// key is missing.
		msg.what = message.getInt(CommunicateMessage.MessageKey.CMD.toString());
		msg.setData(message);

		// The service answers through replyTo, which is the given Messenger or else
		// localMessenger.
		msg.replyTo = reply;
		
		// remoteMessenger is assigned only in onServiceConnected; until then commands wait.
		try {
			if (remoteMessenger == null) {
				pendingMessages.add(msg);
				return;
			}
			remoteMessenger.send(msg);
		} catch (RemoteException e) {
			log.e("sendCommand", "send Command fail, maybe can not connect to remote service", e);

		}
	}
	

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls ignore
	 * their context argument.
	 */
	public static synchronized ServiceCommunicationManager getInstence(Context appContext) {
		
		if(protocolManagement == null) {
			
			protocolManagement = new ServiceCommunicationManager(appContext);
		}
		
		return protocolManagement;
	}
	
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {


		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			

            // Queued commands go out in the order they were sent; a failed send is logged and the
            // remaining ones still go out.
            ServiceCommunicationManager.this.remoteMessenger = new Messenger(service);
			for (Message pending : pendingMessages) {
				try {
					remoteMessenger.send(pending);
				} catch (RemoteException e) {
					log.e("onServiceConnected", "send Command fail, maybe can not connect to remote service", e);
				}
			}
			// Cleared after the loop, so a message whose send failed is dropped, not retried.
			pendingMessages.clear();

			
		}
	};
	
	private ServiceCommunicationManager(Context appContext) {
		
		if(this.appContext == null) {
			// Only the application context is kept, so the singleton does not hold on to the
			// caller's component.
			this.appContext = appContext.getApplicationContext();
		}		
		
		// BIND_AUTO_CREATE starts the service if it is not already running. The package makes the
		// intent explicit, which service binding requires.
		this.appContext.bindService(new Intent(REMOTE_SERVICE_ID).setPackage(this.appContext.getPackageName()), connection, Context.BIND_AUTO_CREATE);
		
		this.serviceMessageListenerPool = 
				new ConcurrentHashMap<String, HashSet<OnServiceMessageReceiver>>();
		
		if(this.receiverComponent == null) {
			
			this.receiverComponent = new ReceiverServiceData();
			
			IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
			
			// RECEIVER_NOT_EXPORTED exists from API 33; with it, other apps cannot deliver this
			// action to the receiver.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.appContext.registerReceiver(this.receiverComponent, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.appContext.registerReceiver(this.receiverComponent, filter);
			}
		}
	}
	
	/**
	 * Routes each broadcast by the message's own generalMessageKey only; unlike localHandler, it
	 * never reads MSG_KEY_RECEIVER_CALLBACK.
	 */
	class ReceiverServiceData extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The extras must hold SERVICE_COMMAND, or parsing throws as described in
			// CommunicateMessage.
			CommunicateMessage commMsg = CommunicateMessage.parseCommunicateMessage(intent.getExtras());

			commMsg.getCommand();

			
			commMsg.readMessageData(intent.getExtras());
			
			HashSet<OnServiceMessageReceiver> receivers =
					serviceMessageListenerPool.get(commMsg.generalMessageKey());
			
			if(receivers != null) {

				for(OnServiceMessageReceiver receiver: receivers) {
					
					receiver.onMessageReceiver(commMsg);
				}
			}
		}
	}

}
