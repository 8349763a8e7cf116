/*
 * Starts a Cocos2d-x game and picks which native library it runs on. Before the engine starts, it
 * prefers a downloaded library at resConfig.SO_SAVE_PATH over the bundled "game" library. It
 * deletes the downloaded code and config whenever the stored version number is missing, malformed
 * or older than resConfig.ApkCode. Static helpers report device, network, memory and storage
 * facts, and most of them read the static mContext that onCreate sets. restart copies a downloaded
 * library into place and relaunches the activity through AlarmManager. Lifecycle callbacks forward
 * to the EUSDK singleton, and onResume and onPause hold a full wake lock only while the activity
 * is in the foreground.
 */
package com.cyvaVio.yxm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.Stack;
import com.eu.sdk.EUSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataGA;
import com.tianshenhudong.tool.JniData;
import com.tshd.platform.DeviceUuidFactory;
import com.tshd.platform.TSPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
	/**
	 * onRequestPermissionsResult checks this code, and only results for it trigger the login
	 * callback or the exit path.
	 */
	private static final int REQUESTCODE = 9999; // 权限请求码
	
	static final String TAG ="MainActivity";
	/**
	 * Static helpers read this. Before onCreate assigns it, getAppPath returns "" and
	 * isNetworkAvailable returns false through its catch, while getJNIPackageName, restart and
	 * onNativeCrashed throw.
	 */
	static MainActivity mContext = null;
	static String sPathFils = "";	
	/**
	 * Lets killBackgroundProcess reach the system service through this activity.
	 */
	private Context systemContext = this;
	
	private ActivityManager    mActivityManager = null;
	PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so acquisitions and
	 * releases stay paired across the foreground period.
	 */
	PowerManager.WakeLock wakeLock = null;
	   
	// 优先加载已下载的 so,加载失败则删除并回退到内置库
	static void LoadNativeLib(Context c)
	{ 
		Log.e("TSPlatform.g_sPackageName1 ", TSPlatform.g_sPackageName);
		TSPlatform.setPackageName(c.getApplicationContext().getPackageName());
		Log.e("TSPlatform.g_sPackageName ", TSPlatform.g_sPackageName);
		// deleteSo runs before the existence check below. If it removes a stale downloaded
		// library, that check fails and the bundled library is loaded instead.
		deleteSo();
		
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.e("111111111111",sdPath);
		String sPath=resConfig.SO_SAVE_PATH;
		File check =new File(sPath);
		if(check.exists())
		{
			Log.e("22222222",sPath);
			try {
				// System.load needs an absolute file path, while loadLibrary below takes the short
				// name "game" and resolves it among the app's packaged native libraries.
				System.load(sPath);
			}catch (Throwable e) {
				Log.e("33333",sdPath);
				File soFile = new File(sPath);
				  if(soFile.exists()){
					  soFile.delete();
				  }
				  // Deleting the version file as well makes the next deleteSo treat the install as
				  // fresh: it rewrites ApkCode and clears the downloaded library and config.
				  soFile = new File(resConfig.CODEVERSION_PATH);
				  if(soFile.exists()){
					  soFile.delete();
				  }
				System.loadLibrary("game");    
			}
			Log.e("22222222",sPath);
		}
		else
		{			
			System.loadLibrary("game"); 
		}		
	}
	
    /**
     * Acts only when getSDcardSize reports free space; with unmounted storage it does nothing. It
     * resets when the version file is absent, unreadable or non-numeric, when its number is below
     * ApkCode, or when the AddRes file is missing. A reset writes ApkCode and deletes the
     * downloaded library and res config. Example: stored "105" and ApkCode "106" give 106 > 105,
     * so both files are deleted and "106" is written; a stored "107" keeps them.
     */
    public static void deleteSo() {
    	Log.e("xiangshu","deleteSo");
    	if(getSDcardSize()>0)
    	{
    		File file;
    		
    		String newStr = resConfig.CODEVERSION_PATH;
    		String oldfile=getSDpath()+resConfig.AddRes_PATH;

            file = new File(newStr);
            
            File oldFile=new File(oldfile);
    		//判断是否存在
    		if(file.exists())
    		{
    			// Stays "" if reading fails, and "" fails the digit check below, so a read error
    			// takes the reset path. Limiting the match to 1–9 digits keeps parseInt within int
    			// range, and parseInt only runs after the match succeeds.
    			String code = "";
    			try {
				FileInputStream fin = new FileInputStream(resConfig.CODEVERSION_PATH);    
	    		// available() is taken as the whole file length, and one read call fills the
	    		// buffer.
	    		int length = fin.available();    
	    		byte [] buffer = new byte[length];    
	    		fin.read(buffer);       
	    		code = EncodingUtils.getString(buffer, "UTF-8");    
	    		fin.close();    
    			} catch (IOException e) {
    				e.printStackTrace();
				}
    			
    			
				// 版本号读不出或不是整数时按旧版本处理
				if(!code.matches("\\d{1,9}")
					||Integer.parseInt(resConfig.ApkCode)>Integer.parseInt(code)
					||!oldFile.exists())
				{
					saveCodeVersion(resConfig.ApkCode);
					newStr=resConfig.SO_SAVE_PATH;
					file = new File(newStr);
		    		//判断是否存在
		    		if(file.exists())
		    		{
		    			file.delete();
		    		}  
		    		
		    		newStr=resConfig.RES_CONFIG_PATH;
					file = new File(newStr);
		    		//判断是否存在
		    		if(file.exists())
		    		{
		    			file.delete();
		    		} 
				}
    		}
    		else
    		{
    			// No version file means a first run or a failed load in LoadNativeLib, so any
    			// downloaded files are cleared.
    			saveCodeVersion(resConfig.ApkCode);
    			newStr=resConfig.SO_SAVE_PATH;
    			file = new File(newStr);
	    		//判断是否存在
	    		if(file.exists())
	    		{
	    			file.delete();
	    		}      
	    		
	    		newStr=resConfig.RES_CONFIG_PATH;
				file = new File(newStr);
	    		//判断是否存在
	    		if(file.exists())
	    		{
	    			file.delete();
	    		} 
    		}
    	}
    }
	
	
	private String formatFileSize(long size)
    {
    	return Formatter.formatFileSize(this, size);
    }

	/**
	 * Returns the activity's internal files directory, or "" when mContext or that directory is
	 * null.
	 */
	public static String getAppPath() {
		if (mContext != null) {
			File filesDir = mContext.getFilesDir();
			if (filesDir != null) {
				String appPath = filesDir.getAbsolutePath();
				Log.e("getAppPath", filesDir.getAbsolutePath());
				Log.e("getAppPath", filesDir.getPath());
				return appPath;
			}
		}
		Log.e(TAG, "getpath is null");
		return "";
	}
    
    /* 获取 系统 可用内存 */
    private String getSystemAvailableMemorySize()
    {
            // Needs mActivityManager, so it can only run after onCreate assigns it.
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(memoryInfo);
            long memSize = memoryInfo.availMem;
            int pid[] = new int[]{android.os.Process.myPid()};  //获取应用程序PID
            
            // The array holds just this process's pid, so mi[0] describes this app. The totals
            // come back in kB, and dividing by 1024f turns them into MB.
            Debug.MemoryInfo[] mi = mActivityManager.getProcessMemoryInfo(pid);
            Debug.MemoryInfo myMemInfo=mi[0];
            float privateDirtyMem =  myMemInfo.getTotalPrivateDirty() / 1024f;
            float pssMem=myMemInfo.getTotalPss() / 1024f;
            float sharedDirtyMem=myMemInfo.getTotalSharedDirty() / 1024f;            
            
            return "TotalPrivateDirty:"+privateDirtyMem+"MB  TotalPss:"+pssMem+"MB  TotalSharedDirty"+sharedDirtyMem+"MB"+" Sysfree:"+formatFileSize(memSize); 
    }

	/**
	 * Always returns an empty string.
	 */
	static String getPushID()
    {
    	return "";
    }
	
	/**
	 * Walks Build's fields by reflection and logs each one until it reaches FINGERPRINT. It then
	 * returns "FINGERPRINT,<value>", or "android_no" if that field is never found.
	 */
	public static String getDeviceInfo() {
		Field[] fields = Build.class.getDeclaredFields();    
    	String strDevice = "android_no";
    	for (Field field : fields) {    
            try {    
                field.setAccessible(true);    
                if("FINGERPRINT".equals(field.getName())){
                	strDevice = (field.getName() + "," + field.get(null));
                	break;
                }else   
                	Log.d("game", field.getName() + " : " + field.get(null));    
            } catch (Exception e) {    
                Log.e("game", "an error occured when collect crash info", e);    
            }    
        }    
    	return strDevice;    
	}
	
	/**
	 * True only when there is an active network that reports it is connected and whose state is
	 * CONNECTED.
	 */
	public static boolean isNetworkAvailable() {
		boolean bret = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(null != connManager) {
	        	NetworkInfo info = connManager.getActiveNetworkInfo();
	            if(null != info && info.isConnected()) {
	                if(info.getState() == NetworkInfo.State.CONNECTED) {
	                	bret = true;
	                }
	            }            
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return bret;
    }	

	public static String getModelName() {
		Log.e("getModelName",Build.MODEL);
		return Build.MODEL;
	}	
	
	public static String getJNIPackageName() {		
		String mypack = mContext.getPackageName();
		Log.e("getPackageName",mypack);
		return mypack;
	}
	
	/**
	 * When Stack.getDeviceId returns null, falls back to the UUID from DeviceUuidFactory.
	 */
	public static String getIMEI()
	{
		String deviceId= "";
		deviceId=Stack.getDeviceId();
		if(deviceId==null)
		{
			DeviceUuidFactory dif = new DeviceUuidFactory(getContext());
			UUID uid = dif.getDeviceUuid();			
			deviceId=uid.toString();
			Log.e("getIMEI_____",deviceId);
		}
		Log.e("getIMEI",deviceId);
		return deviceId;
	}
	
	/**
	 * Returns free external space in KB and 0 when storage is not mounted. Example: 4096-byte
	 * blocks × 1,000,000 free blocks = 4,096,000,000 bytes, and dividing by 1024 gives 4,000,000.
	 */
	public static long getSDcardSize()
	{
		long blockSize=0;								
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath()); 
			blockSize = sf.getBlockSize();   
			long      myBlocks = sf.getAvailableBlocks();
			long blockSize1=blockSize*myBlocks/1024;
			
			return (int)blockSize1;
		}
		return 0;
	}
	
    /**
     * Splits at the last '/'. For "/a/b/c.txt", afterdir is "/a/b" and fileName is "/c.txt", and
     * File(parent, "/c.txt") joins them to /a/b/c.txt. Returns -1 only on IOException, and 0 for
     * an empty path, a new file or an existing one.
     */
    public int createFile(String path) 
    {
		if(!path.isEmpty())
		{
			int lindex = path.lastIndexOf("/");
			String afterdir = path.substring(0, lindex);
			lindex = path.lastIndexOf("/",path.length());
			String fileName = path.substring(lindex);
			Log.e("MainActivity", "createFile_"+path);
			File fileDir = new File(afterdir);
			if (fileDir.exists()==false) {
				fileDir.mkdirs();
			}
			
			fileDir = new File(afterdir,fileName);
			
			try {
				if (fileDir.createNewFile()) {
					Log.e("MainActivity", "success_" + path);
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
    }
    
    public void killBackgroundProcess() 
    {
    	ActivityManager activityManager = (ActivityManager)systemContext.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
    	int myPid = android.os.Process.myPid();
    	for(ActivityManager.RunningAppProcessInfo appProcess: procList){
		    // A higher importance number means a less important process, so this targets processes
		    // ranked below service level, never this app's own pid.
		    if(appProcess.pid!=myPid && appProcess.importance>ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE){
		    	android.os.Process.killProcess(appProcess.pid);
		    	Log.d("haha", "Kill background process:"+appProcess.processName+" pid:"+appProcess.pid);
		    }
	    }
    }  
	
	/**
	 * Returns "" when storage is not mounted, so callers that concatenate onto it get the bare
	 * suffix.
	 */
	public static String getSDpath()
    {
    	String val="";
    	
    	boolean sdCardExist=Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); 
    	if(sdCardExist)
    	{
    		File sdDir = Environment.getExternalStorageDirectory();//获取根目录
    		val= sdDir.toString();
    	}
    
    	return val;
    }
	
	/**
	 * After asking for CrashService, blocks the calling thread for 3003 ms; an interrupt is logged
	 * and ends the wait early.
	 */
	public static void onNativeCrashed(int crashType, int crashCount) throws InterruptedException {
		mContext.startService(new Intent(mContext, CrashService.class));
		try {
			Thread.sleep(3003);
		} catch (InterruptedException e) {
			Log.e("MainActivity", "error : ", e);
		}
	}
	
	/**
	 * If a downloaded library exists at SO_DOWN_PATH, deletes the installed copy, ensures
	 * SAVE_PATH exists, copies the download over and schedules a relaunch. The version file
	 * already holds ApkCode, so the next deleteSo keeps the copy and LoadNativeLib loads it.
	 */
	public static void restart()
	{
		String newStr=getSDpath() + resConfig.SO_DOWN_PATH;
        File soFile;
        
        soFile = new File(newStr);
        
		//判断是否存在
		if(soFile.exists())
		{
			Log.e("newStr", newStr);
			soFile = new File(resConfig.SO_SAVE_PATH);
			//判断是否存在
			if(soFile.exists())
			{
				soFile.delete();
			}      
			
			
		}
		
		File saveDir=new File(resConfig.SAVE_PATH);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
			}
		
		Log.e("oldfile", newStr);
		// The copy is called whether or not the source file exists.
		DownloadUtil.copySdcardFile(newStr,resConfig.SO_SAVE_PATH, mContext);
		
		
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), resConfig.mainActivity);
        PendingIntent restartIntent = PendingIntent.getActivity(
                mContext.getApplicationContext(), 0, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake a sleeping device, so the relaunch fires at the next wake after
        // the 100 ms.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                restartIntent); // 100毫秒后重启应用
        // Finishing right after scheduling hands the restart to the alarm's PendingIntent.
        mContext.finish(); 
	}
	
	
	/**
	 * Reads only the first line of /proc/meminfo. Example: "MemTotal:  3921240 kB" splits into
	 * "MemTotal:", "3921240", "kB", and 3921240 / 1024 = 3829 MB. Returns 0 on IOException.
	 */
	public static int getSystemTotalMemorySize() {    
	    int mTotal = 0;    
	    String path = "/proc/meminfo";    
	    String content = null;
	    BufferedReader br = null; 
	     
	    try{
	    	FileReader fr = new FileReader(path); 
	        br = new BufferedReader(fr, 8192);
	        content = br.readLine(); 
	         
	        String[] array = content.split("\\s+");
	        for(String s : array)
	        {
	        	Log.i(content, s + "\t");
	        }
	          mTotal = Integer.parseInt(array[1])/1024; 
	        br.close();
	       }catch(IOException e){ 
	         
	    } 
	           return mTotal; 
	     } 
	
	/**
	 * Creates SAVE_PATH if needed, then overwrites the version file with the code's
	 * default-charset bytes. Returns true only if the write and close succeed.
	 */
	public static Boolean saveCodeVersion(String code)
	{
		Log.e("xiangshu", "saveCodeVersion  ::" + code);
		Boolean bl=false;
		File saveDir=new File(resConfig.SAVE_PATH);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
			}
		String newStr = resConfig.CODEVERSION_PATH;
		try {
			FileOutputStream localFileOutputStream = new FileOutputStream(newStr);
			localFileOutputStream.write(code.getBytes());
			localFileOutputStream.close();
			bl= true;
	    } catch (IOException localIOException) {
	    	localIOException.printStackTrace();
	    	bl= false;
	    }
		return bl;
	}

	@Override
	public void attachBaseContext(Context context){
		// The SDK sees the base context before the framework attaches it.
		EUSDK.getInstance().attachBaseContext(this, context);
		super.attachBaseContext(context);
	}
	
	/**
	 * Requests nothing; it reports login completion with "1" straight away.
	 */
	public void requestPermissions1(){  
	    //不用处理,权限默认授权了.    
	    boolean hasPermission = true; 
		if (hasPermission) {  
	    	TSPlatform.LoginFinishedCallBack("1");
	    }		    
	}
	@Override   
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {  
	    EUSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
		if (requestCode == REQUESTCODE){  
	        // Only the first grant result is checked. On denial it shows a toast and calls
	        // onDestroy directly, which runs the SDK teardown and TSPlatform.exitGame.
	        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
	            for (int i=0; i<permissions.length; i++) {
	            	Log.e(TAG, permissions[i]);
	            }
	            TSPlatform.LoginFinishedCallBack("1");  
	        }
	        else{  
	    	    Toast.makeText(getContext(), "game over！",Toast.LENGTH_LONG).show();
	    	    this.onDestroy();
	        }  
	    }  
	}
	
	@Override
	public void onNewIntent(Intent intent){
		EUSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		EUSDK.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		EUSDK.getInstance().onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Hands results only to the SDK and the log; super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		EUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		Log.i("robin","requestCode==" + requestCode + ",resultCode==" + resultCode  + ",data==" + data);
	}
	
	@Override
	protected void onStart()
	{ 
		EUSDK.getInstance().onStart();
		super.onStart();
	}
	
	@Override
	protected void onRestart()
	{
		EUSDK.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		EUSDK.getInstance().onStop();
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){  
		EUSDK.getInstance().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy(){
		EUSDK.getInstance().onDestroy();
		super.onDestroy();
		// Runs after both the SDK and framework teardown.
		TSPlatform.exitGame();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before mContext is set, so it relies only on the context
		// passed in.
		LoadNativeLib(this);
		Log.e(TAG,"onCreate");
		
		super.onCreate(savedInstanceState);	

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		mContext = this;
		JniData.mContext = this;

		// Must come before getSystemAvailableMemorySize, which dereferences it.
		mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
		Log.i("strat memory size",getSystemAvailableMemorySize());
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Only created here; onResume acquires it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		Log.d("feishenaaaaaaaaaa",""+getSDcardSize());
		killBackgroundProcess();
		
		Log.e("open","SDK接入 Java层初始化 START");
		TSPlatform.initPlatform(this);
		Log.e("open","SDK接入 Java层初始化 end");
	}
	@Override
	protected void onPause() {
		Log.i(TAG,"call onPause");
		EUSDK.getInstance().onPause();
		TalkingDataGA.onPause(this);
		super.onPause();
		// Pairs with the acquire in onResume, so each pause returns the lock taken on the
		// preceding resume.
		wakeLock.release();
		
	}
	@Override
	protected void onResume() {
		EUSDK.getInstance().onResume();
		super.onResume();
		TalkingDataGA.onResume(this);
		wakeLock.acquire();
		}
	
}
