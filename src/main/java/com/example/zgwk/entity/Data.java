/*
 * Serializable value object holding an order's main code and its amount, both as strings; the
 * two-argument constructor is the only one declared, so every instance starts with both values
 * given.
 */
package com.example.zgwk.entity;

import java.io.Serializable;

public class Data implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String mainOrderCode;
	private String orderAmount;
	public String getMainOrderCode() {
		return mainOrderCode;
	}
	public void setMainOrderCode(String mainOrderCode) {
		this.mainOrderCode = mainOrderCode;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public Data(String mainOrderCode, String orderAmount) {
		super();
		this.mainOrderCode = mainOrderCode;
		this.orderAmount = orderAmount;
	}
}
