/*
 * Records audio through a SpeexRecorder that runs on its own thread, writing into a directory
 * named after the host package, and then renames or deletes the recorded file. startRecord checks
 * the directory, names a temporary file from the uid and start time, and starts the recorder
 * thread. stopRecord tells the recorder to stop, and a background thread polls until it finishes,
 * then renames the file so the name carries end time, duration and size. cancelRecord stops and
 * deletes instead. All three share recorder, startTime and tmpFileName, so stop and cancel report
 * failure when no start has happened.
 */
package com.galranex.sdk;

import android.content.Context;
import android.os.Environment;

import com.galranex.recorder.SpeexRecorder;

import java.io.File;

public class AudioRecorder {

	private SpeexRecorder recorder = null;
	
	private long startTime ;
	private long endTime ;
	private long audioDuration;
	
	/**
	 * These fields are filled when the object is built, so AudioSdkImp must already hold a
	 * non-null context and uid at that moment.
	 */
	private Context context = AudioSdkImp.getContext();
	private String uid = AudioSdkImp.getUid();
	/**
	 * Dots become underscores, e.g. "com.a.b" gives the folder "com_a_b".
	 */
	private String pkgName = context.getPackageName().replace(".", "_");
	private String audioPath = Environment.getExternalStorageDirectory()+"/sampleco/audio_sdk/"+pkgName;
	private String tmpFileName ;
	
	private final static String TAG = "AudioRecorder";
	/**
	 * 开始录音
	 */
	public synchronized void startRecord(ResultListener resultListener){
		
		// The directory is never created here, so a missing path or a plain file fails at once.
		File file = new File(audioPath);
		MyLog.d(TAG, "startReocde() , audioPath="+audioPath);
		if(!file.exists()){
			MyLog.d(TAG, "startReocde() , audioPath not exist");
			resultListener.onFail("fail");
			return;
		}else if(!file.isDirectory()){
			MyLog.d(TAG, "startReocde() , audioPath is not directory");
			resultListener.onFail("fail");
			return;
		}
		// A recording that is still running is told to stop before the fields are replaced by the
		// new one.
		if (recorder != null) {
			recorder.setRecording(false);
		}
		startTime = System.currentTimeMillis();
		// For example, uid "u1" started at 1000 ms gives "u1_1000_0_0.snd".
		tmpFileName = uid+"_"+startTime+"_"+"0"+"_"+"0"+".snd"; //tmpTime用0代替 ,下同
		recorder = new SpeexRecorder(audioPath+"/"+tmpFileName, resultListener);
		Thread th = new Thread(recorder);
		th.start();
		recorder.setRecording(true);
		MyLog.d(TAG, "startReocde() , start record file= "+audioPath+"/"+tmpFileName);
	}
	
	/**
	 * 停止录音
	 */
	public synchronized void stopRecord(ResultListener resultListener){
		if(recorder == null){
		    MyLog.d(TAG, "stopRecord() , recorder==null return");
			resultListener.onFail("fail");
			return ;
		}
		recorder.setRecording(false);
		MyLog.d(TAG, "stopRecord() , recorde stop");
		// The current recorder, start time and name are copied so that a new startRecord during
		// the polling cannot change which file gets renamed.
		final SpeexRecorder stopped = recorder;
		final long started = startTime;
		final String tmpName = tmpFileName;
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (stopped.isFinish()) {
						endTime = System.currentTimeMillis();
						// Whole seconds, truncated: 3500 ms gives 3.
						audioDuration = (endTime-started)/1000;
						String oldFilePath = audioPath + "/" + tmpName;
						File oldFile = new File(oldFilePath);
						long fileSize = oldFile.length();
						// For example, "u1_5000_4_2048.snd" for end 5000, 4 seconds and 2048
						// bytes.
						String newFileName = uid + "_" + endTime + "_"
								+ audioDuration + "_" + fileSize + ".snd";
						String newFilePath = audioPath + "/" + newFileName;
						boolean ret = AudioSdkImp.renameFile(oldFilePath,
								newFilePath);
						MyLog.d(TAG, "stopRecord() , oldFilePath="+oldFilePath);
						MyLog.d(TAG, "stopRecord() , newFilePath="+newFilePath);
						MyLog.d(TAG, "stopRecord() , newFileName="+newFileName);
						if(ret){
							MyLog.d(TAG, "stopRecord() ,  success ");
							resultListener.onSuccess(newFileName);
						}else{
							MyLog.d(TAG, "stopRecord() ,  fail ");
							resultListener.onFail("fail");
						}
						return;
					} else {
						MyLog.d(TAG, "stopRecord() , recorde not finish");
						try {
							// Polls every 20 ms, and the loop ends only once isFinish reports
							// true.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}).start();
	}
	
	
	/**
	 * 取消录音
	 */
	public synchronized void cancelRecord(ResultListener resultListener){
		if(recorder == null){
			MyLog.d(TAG, "cancelRecord() , recorder==null return");
			resultListener.onFail("fail");
			return ;
		}
		recorder.setRecording(false);
		MyLog.d(TAG, "cancelRecord() , recorder stop");
		// The temporary name is reported back as the success value after the delete call.
		AudioSdkImp.delete(tmpFileName);
		MyLog.d(TAG, "cancelRecord() , success return tmpFileName="+tmpFileName);
		resultListener.onSuccess(tmpFileName);
	}
	


}
