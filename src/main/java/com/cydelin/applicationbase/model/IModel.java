package com.cydelin.applicationbase.model;

public interface IModel {

	/**
	 * Receives onModelChanged after a model's value actually changes; the model passes itself as
	 * the argument.
	 */
	public interface ModelListener<T extends Model> {
		/**
		 * @brief when this model has changed
		 */
		void onModelChanged(T model);
	}

	/**
	 * @brief register a model listener. appliaction must register to receive model chanegs
	 * @param modelListener the listener to register
	 * @return true if succeeded, false otherwise
	 */
	boolean registerModelChangedListener(ModelListener modelListener);

	/**
	 * @brief unregister a listener not to receive anymodel chanages
	 * @param modelListener thre listener to unregister
	 * @return true iff succeeded, false otherwise
	 */
	boolean unregisterModelChangedListener(ModelListener modelListener);

}
