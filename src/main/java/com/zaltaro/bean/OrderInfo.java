/*
 * Mutable order record. Ints hold the amount, kind and pay method; strings hold the bill number,
 * ids, sign, notify address and pay payload. Every field starts at 0 or null and is filled only
 * through its setter.
 */
package com.zaltaro.bean;

/**
 * An order: what the game asks for and what the server answers.
 */
public class OrderInfo {
	private int amount;
	private int kindID;
	private String desc;
	private String pointNum;
	private String shopID;
	/**
	 * getPayMethodName uses this as an index into AppPay.CHANNEL_NAME, so it must run from 0 to
	 * that array's length minus one.
	 */
	private int payMethod;
	private String billno;
	private String desc4Msg;
	private String orderId;
	private String unionTn;
	private String sign;
	private String notifyUrl;
	private String payInfo;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getKindID() {
		return kindID;
	}

	public void setKindID(int kindID) {
		this.kindID = kindID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPointNum() {
		return pointNum;
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getDesc4Msg() {
		return desc4Msg;
	}

	public void setDesc4Msg(String desc4Msg) {
		this.desc4Msg = desc4Msg;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUnionTn() {
		return unionTn;
	}

	public void setUnionTn(String unionTn) {
		this.unionTn = unionTn;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	/**
	 * Looks the name up by position: payMethod 0 gives CHANNEL_NAME[0], and a value outside the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public String getPayMethodName() {
		return AppPay.CHANNEL_NAME[payMethod];
	}

	@Override
	public String toString() {
		// Prints only seven fields; pointNum, desc4Msg, unionTn, sign, notifyUrl and payInfo are
		// left out.
		return "amount=" + amount + ", kindID=" + kindID + ", desc=" + desc + ", shopID=" + shopID + ", payMethod=" + payMethod
				+ ", billno=" + billno + ", orderId=" + orderId;
	}
}
