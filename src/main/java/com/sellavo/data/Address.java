package com.sellavo.data;

/**
 * Delivery address with public fields. Equality is identity, so callers that edit an address
 * work on a clone of the cached one.
 */
public class Address implements Cloneable {
	public String sn;
	public long remote_id;
	public String consignee;
	public String phone;
	public String address;
	public String area;
	public String postCode;
	// 1 默认地址，0 其他
	public int defaultAddress;

	@Override
	public Address clone() {
		try {
			return (Address) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
