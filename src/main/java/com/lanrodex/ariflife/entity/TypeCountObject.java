package com.lanrodex.ariflife.entity;

/**
 * A list row of a type, division or category name with how many items it has.
 */
public class TypeCountObject {

	String name;
	Integer count;
	Integer newCount = 0;

	public TypeCountObject(String name, Integer count) {
		this.name = name;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getNewCount() {
		return newCount;
	}

	public void increaseCount() {
		count++;
	}
}
