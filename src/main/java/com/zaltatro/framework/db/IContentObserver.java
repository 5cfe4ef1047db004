package com.zaltatro.framework.db;

/**
 * Told of each change of a table: the entity (when known) and the kind of change.
 */
public interface IContentObserver<T> {

	/**
	 * entity is null when not known; state names the kind of change.
	 */
	void onChange(T entity, int state);
}
