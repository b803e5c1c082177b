/*
 * Sleeps without making callers handle InterruptedException; an interrupt ends the sleep early and
 * sets the interrupt flag again.
 */
package com.norbemex.wisdom.teaching.util;

/**
 * 线程工具类.
 */
public class ThreadUtil {

	/** 当前线程休眠若干毫秒；被中断时提前返回并保留中断标记. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
