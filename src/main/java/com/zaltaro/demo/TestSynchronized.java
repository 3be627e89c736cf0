package com.zaltaro.demo;

/**
 * 这是一个测试多线程按顺序对异步方法串行化操作的测试类
 * @see #changeSyncObjAdd() 
 * @see #changeSyncObjMinus()
 * 
 * @term 当多角色对这两组方法按照要求有顺序的改变私有变量时，可以通过同步机制解决
 * @term 同步机制的拓展应用，可以同步多块公共区域
 * 
 */
public class TestSynchronized {
	/**
	 * Static, so every instance shares it; the constructor only creates it while it is still null.
	 */
	public static TestData synchronizedObj = null;//同步所有的数据，也可以用对象锁
	class TestData{
		public int a = 0;
	}
	public TestSynchronized(){
		if(synchronizedObj == null){
			synchronizedObj = new TestData();
		}
	}
	/**
	 * 加10
	 */
	public void changeSyncObjAdd(){
		synchronized (TestSynchronized.class) {
			synchronizedObj.a +=10 ;
			// The new instance keeps a, and every caller locks the class, so later callers still
			// wait on this block.
			TestData changed = new TestData();
			changed.a = synchronizedObj.a;
			synchronizedObj = changed;//改变同步对象
			try {//短暂休眠
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}
	/**
	 * 减10
	 */
	public void changeSyncObjMinus(){
		synchronized (TestSynchronized.class) {
			synchronizedObj.a -=10 ;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}
	
}
