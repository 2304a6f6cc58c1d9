/*
 * Keeps one shared ThreadPoolExecutor behind a lazily built singleton. start runs tasks, and each
 * new thread is named after a counter and the current task. checkFull reports whether exactly four
 * tasks have finished since start was called. stop shuts the pool down, and the next getInstance
 * builds a fresh one.
 */
package com.mirerio.utils;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

	private static final String TAG = ThreadPool.class.getName();

	private static ThreadPool instance;

	/**
	 * Written by start just before execute and read by the thread factory when it makes a thread.
	 */
	private static String tmpThreadName;

	private ThreadPoolExecutor mQueue;

	/**
	 * Static flags shared by all instances; getInstance resets both when it builds a new pool.
	 */
	private static AtomicBoolean mStopped = new AtomicBoolean(Boolean.FALSE);
	private static AtomicBoolean mStart = new AtomicBoolean(Boolean.FALSE);

	// 创建线程名字
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "ThreadPool #" + mCount.getAndIncrement()
					+ tmpThreadName);
		}
	};

	/**
	 * 获取单例对象
	 * 
	 * @return 线程池管理器
	 */
	public static ThreadPool getInstance() {
		// After stop, mStopped is true, so the next call replaces the shut-down pool instead of
		// returning it.
		if (instance == null || mStopped.get()) {
			instance = new ThreadPool();
			mStopped.set(Boolean.FALSE);
			mStart.set(Boolean.FALSE);
		}

		return instance;
	}

	/**
	 * 线程池
	 */
	private ThreadPool() {

		// With an unbounded queue, the executor adds threads beyond the core size only when the
		// queue is full. So in both branches the pool runs at most the core size: four threads
		// here, two below.
		if (Build.VERSION.SDK_INT > 8) {
			/*
			 * 五个参数 int corePoolSize, 池中所保存的线程数，包括空闲线程。 int maximumPoolSize,
			 * 池中允许的最大线程数。 long keepAliveTime, 当线程池数量超过corePoolSize时，多余的空闲线程的存活时间。
			 * 即，超过corePoolSize的空闲线程，在多长时间内，会被销毁。 TimeUnit unit,
			 * keepAliveTime的单位。 BlockingQueue<Runnable> workQueue
			 */
			mQueue = new ThreadPoolExecutor(4, 4, 1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), sThreadFactory);

			// 启动超时
			mQueue.allowCoreThreadTimeOut(true);
		} else {
			mQueue = new ThreadPoolExecutor(2, 4, 1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), sThreadFactory);
		}
	}

	/**
	 * 线程加进来
	 */
	public void start(Runnable run) {
		// Tasks passed in after shutdown are dropped without error.
		if (!mQueue.isShutdown()) {
			// Assigned before execute, so a newly created thread takes its name suffix from this task.
			tmpThreadName = run.toString();
			mQueue.execute(run);
			mStart.set(Boolean.TRUE);
			Log.i(TAG, "Thread pool init");
		}
	}

	/**
	 * 检查线程池是否已经满了
	 */
	public boolean checkFull() {
		System.out.println(mQueue.getActiveCount() + ","
				+ mQueue.getCompletedTaskCount());
		if (!mQueue.isTerminated()) {
			if(mStart.get()){
				// Uses exact equality: four completed tasks give true, while three or five give
				// false.
				if(mQueue.getCompletedTaskCount() == 4){
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}else {
			return false;
		}        
	}

	/**
	 * 销毁线程池
	 */
	public void stop() {
		// A second call does nothing; shutdown lets queued tasks finish but accepts no new ones.
		if (!mStopped.get()) {
			mQueue.shutdown();
			mStopped.set(Boolean.TRUE);
			mStart.set(Boolean.FALSE);
		}
	}
}
