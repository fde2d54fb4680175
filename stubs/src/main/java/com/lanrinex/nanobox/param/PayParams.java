// Stand-in for the NaNo aggregation framework that loads the channel adapter: a purchase the game asks for.
package com.lanrinex.nanobox.param;

public class PayParams {
	private final String orderNo;
	private final String productId;
	private final String productName;
	private final int price;

	public PayParams(String orderNo, String productId, String productName, int price) {
		this.orderNo = orderNo;
		this.productId = productId;
		this.productName = productName;
		this.price = price;
	}

	public String getOrderNo() { return orderNo; }
	public String getProductId() { return productId; }
	public String getProductName() { return productName; }
	public int getPrice() { return price; }
}
