/*
 * Pairs one Store with one Category; both are set only by the constructor and read through
 * getters, so a marker never changes what it points to.
 */
package com.norrerex.muro.models;

/**
 * A store shown on the map together with its category, which decides the marker's icon and
 * whether the store is shown at all.
 */
public class NorrerexMarker {

	private Store store;
	private Category category;

	public Store getStore() {
		return store;
	}

	public Category getCategory() {
		return category;
	}

	public NorrerexMarker(Store store, Category category) {
		this.store = store;
		this.category = category;
	}

}
