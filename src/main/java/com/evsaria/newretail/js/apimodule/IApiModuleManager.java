package com.evsaria.newretail.js.apimodule;

/**
 * Registry of JS modules. Modules are looked up and removed either by instance or by the name from
 * moduleName().
 */
public interface IApiModuleManager {

	/**
	 * 添加JS的工具类
	 * 
	 * @param instance IApiModule实例
	 */
	void addModule(IApiModule instance);

	/**
	 * 移除JS调用的工具类
	 * 
	 * @param instance IApiModule实例
	 */
	void removeModule(IApiModule instance);

	/**
	 * 移除模块
	 * 
	 * @param module 模块名字
	 */
	void removeModuleByName(String module);

	/**
	 * 根据模块获取实例.
	 * 
	 * @param module 模块名字
	 */
	IApiModule getModule(String module);
}
