package com.evsaria.newretail.js.apimodule;

/**
 * 定义JsInvoke接口
 */
public interface IApiModule {

	/**
	 * 模块名字
	 */
	String moduleName();


	/**
	 * 执行方法
	 */
	String invoke(String method, String json, final IJSCallback jsCallback);

	/**
	 * 释放模块
	 */
	void release();

	/**
	 * One JS-callable method. It returns a synchronous result and may also answer through the
	 * callback.
	 */
	interface IApiMethod{

		/**
		 * 执行方法
		 *
		 * @param json 参数
		 * @return 执行结果或者是回调函数
		 */
		String invoke(String json, IJSCallback callback);
	}

	/**
	 * Carries the JSON of asynchronous replies back to JS.
	 */
	interface IJSCallback{

		/**
		 * callback 异步方法调用的callback JSON数据
		 */
		void invokeCallback(String json);
	}
}
