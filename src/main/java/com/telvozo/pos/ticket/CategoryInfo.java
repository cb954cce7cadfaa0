package com.telvozo.pos.ticket;

/**
 * A category of items; its name is what lists show.
 */
public class CategoryInfo {

	private final String name;

	public CategoryInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
