/*
 * Drives concurrent writes against the test_session table: start recreates the table, then three
 * timer tasks fire every 100 ms, inserting, updating and batch-saving Session rows through one
 * shared SessionSQLite.
 */
package com.fentarex.niu.test.sqlite;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开启定时器，测试Android的多线程并发数据操作
 */
public class MultiThreadTest {

	private SessionSQLite sessionDb = new SessionSQLite();

	/**
	 * Insert and update tasks share this timer's single thread, so they never overlap each other;
	 * batchTimer's own thread lets batch saves run alongside them.
	 */
	private Timer singleTimer = new Timer(); // 用于定时插入和更新数据
	private Timer batchTimer = new Timer(); // 用于定时批量插入和更新数据

	private TimerTask insertTask = new TimerTask() {
		@Override
		public void run() {
			Session session = new Session();
			session.setTime(System.currentTimeMillis());
			session.setDesc("单个插入第" + (sessionDb.count() + 1 ) + "个信息");
			sessionDb.insert(session);
		}
	};

	private TimerTask updateTask = new TimerTask() {
		@Override
		public void run() {
			Random random = new Random(20);
			Session session = new Session();
			session.setId(random.nextInt());
			session.setTime(System.currentTimeMillis());
			session.setDesc("单个更新ID为" + session.getId() + "的信息");
			sessionDb.update(session);
		}
	};

	private TimerTask batchTask = new TimerTask() {
		@Override
		public void run() {
			ArrayList<Session> list = new ArrayList<Session>();
			for(int i = 1; i < 3; i++) {
				Session session = new Session();
				session.setId(i);
				session.setTime(System.currentTimeMillis());
				session.setDesc("批量保存第" + i + "个");
				list.add(session);
			}
			sessionDb.batchSave(list);
		}
	};

	/**
	 * Call once per instance: a cancelled Timer or an already scheduled TimerTask makes a second
	 * schedule call throw IllegalStateException.
	 */
	public void start() {
		sessionDb.create();
		singleTimer.schedule(insertTask, 0, 100);
		singleTimer.schedule(updateTask, 0, 100);
		batchTimer.schedule(batchTask, 0, 100);
	}

	public void stop() {
		singleTimer.cancel();
		batchTimer.cancel();
	}


}
