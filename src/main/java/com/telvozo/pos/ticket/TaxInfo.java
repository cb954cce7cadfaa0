package com.telvozo.pos.ticket;

/**
 * A tax that an item can carry; its name is what lists show.
 */
public class TaxInfo {

	private final String name;

	public TaxInfo(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
