// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: an order to be paid.
package com.yayawan.domain;

public class YYWOrder {
	private final String orderId;
	private final String productName;
	private final Long amount;
	private final String ext;
	private String goods_id;

	public YYWOrder(String orderId, String productName, Long amount, String ext) {
		this.orderId = orderId;
		this.productName = productName;
		this.amount = amount;
		this.ext = ext;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	@Override
	public String toString() {
		return orderId + " " + productName + " " + amount + " " + ext + " " + goods_id;
	}
}
