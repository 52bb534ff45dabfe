/*
 * Holds a name, value and extra string, each set through a package-private setter.
 */
package com.nordetra.api.ctwifi.service;

/**
 * 参数管理类
 */
public class ParamHolder {

	
	/**
	 * Name属性, 参数键名
	 */
	private String name;
	
	/**
	 * Value属性, 参数键值
	 */
	private String value;
	
	/**
	 * 附加属性
	 */
	private String extra;
	
	void setName(String name) {
		this.name = name;
	}

	void setValue(String value) {
		this.value = value;
	}

	void setExtra(String extra) {
		this.extra = extra;
	}
}
