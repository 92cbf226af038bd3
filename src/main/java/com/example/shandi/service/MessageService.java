/*
 * Posts a repeating status-bar alert while the service runs. Each start command rebuilds one
 * shared Notification from the sound and vibration extras, prepares a one-shot intent back to
 * MainActivity, and replaces any running worker thread with a new one. The worker wakes every six
 * seconds, fills the shared notification with the current message text and posts it. onDestroy
 * stops the worker.
 */
package com.example.shandi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.shandi.R;
import com.example.shandi.main.view.guidemain.activity.MainActivity;

public class MessageService extends Service {
	
	
	private MessageThread msgThread = null;//实例化子线程对象
	
	private Intent msgIntent = null;
	
	private PendingIntent pIntent = null;
	
    /**
     * Raised by one after every post, so each alert gets its own id and alerts stack instead of
     * replacing each other.
     */
    private int msgId = 1000;//标识消息提醒的id
    
    private Notification notification = null;
    
    private NotificationManager notiManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		//实例化notification对象
		notification = new Notification();
		//设置通知栏图标
		notification.icon = R.drawable.shandi_08_2;
		//设置通知栏显示内容
		notification.tickerText = "您有一条新消息";
		//获得响铃和震动值
		boolean check1 = intent != null && intent.getBooleanExtra("check1", false);//获得响铃值
		// A null intent counts as both flags being false, so the alert is then silent and does not
		// vibrate.
		boolean check2 = intent != null && intent.getBooleanExtra("check2", false);//获得震动值
		//声音、震动
		if(check1){
			notification.defaults=Notification.DEFAULT_SOUND;//选择铃声
		}
		if(check2){
			//震动模式：依次为"暂停"与"震动"交替持续的时间
			long [] vibreats = {0,100,200,300};
			// The pattern reads wait 0 ms, vibrate 100 ms, wait 200 ms, vibrate 300 ms.
			notification.vibrate=vibreats;	//设置震动
		}
		if(check1&&check2){
			//震动模式：依次为"暂停"与"震动"交替持续的时间
			long [] vibreats = {0,100,200,300};
			notification.vibrate=vibreats;	//设置震动
			notification.defaults=Notification.DEFAULT_SOUND;
		}
		//获得通知管理者对象
		notiManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		//实例化Intent对象
		msgIntent = new Intent(MessageService.this, MainActivity.class);
		msgIntent.putExtra("sysMsg", "sysMsg");
        //初始化pIntent对象
        pIntent = PendingIntent.getActivity(MessageService.this, 0, msgIntent,
        		PendingIntent.FLAG_ONE_SHOT);
        
     //启动线程
        if (msgThread != null) {
            // Stopping the old worker before creating the new one keeps a single loop posting. The
            // interrupt cuts its sleep short so it sees the cleared flag at once.
            msgThread.isrunning = false;
            msgThread.interrupt();
        }
        msgThread = new MessageThread();
        msgThread.isrunning = true;
        msgThread.start();
				
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns fixed non-empty text, so the worker's check always passes and every six-second cycle
	 * posts an alert.
	 */
	public String getServermessage(){
		return "快来接单哦！";
	}
	
	@Override
	public void onDestroy() {
		if (msgThread != null) {
			msgThread.isrunning = false;
			msgThread.interrupt();
		}
		super.onDestroy();
	}
	
	
	class MessageThread extends Thread{
		
	    /**
	     * Cleared by onStartCommand and onDestroy to end the loop.
	     */
	    public boolean isrunning = true;

		@Override
		public void run() {
						
			// An interrupt lands in the catch below. The loop then re-reads isrunning and ends if
			// it was cleared.
			while (isrunning) {
				try {
					Thread.sleep(6000);
					//获得服务器发送的消息
					String servermessage = getServermessage();
					//如果收到信息，就进行提醒
					if(servermessage!=null&&!"".equals(servermessage)){
						
						//对Notification进行相关的设置
						notification.setLatestEventInfo(MessageService.this,
								"新消息", "您的附近有可以接受的订单!"+servermessage, pIntent);
						
						//显示在通知栏上面
						notiManager.notify(msgId, notification);
						msgId++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
		}
		
	}
	
	
	
	
	
	
	

}
