/* Stand-in for the publisher SDK's payment order: the product, the price and who buys it. */
package com.wonderent.proxy.framework.bean;

public class WDPayParam extends WDRoleParam {

	private String cpBill;
	private String productId;
	private String productName;
	private String productDesc;
	private String price;
	private String extension;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCpBill(String cpBill) {
		this.cpBill = cpBill;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
