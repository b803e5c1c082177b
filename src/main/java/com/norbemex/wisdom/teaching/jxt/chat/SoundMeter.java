package com.norbemex.wisdom.teaching.jxt.chat;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音：把话筒的声音录成AMR文件，并读出当前音量.
 */
public class SoundMeter {

	// 振幅换算为音量级别的除数：最大振幅32767约为12级
	private static final double AMPLITUDE_PER_LEVEL = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音到文件name.
	 */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(name);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音.
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 按下即松开、还没录到声音时停止会出错，文件作废
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 获取当前音量级别（0~12），没有在录音时为0.
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / AMPLITUDE_PER_LEVEL;
		}
		return 0;
	}
}
