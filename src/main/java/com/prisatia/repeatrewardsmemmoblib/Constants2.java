package com.prisatia.repeatrewardsmemmoblib;

/**
 *
 * Configurable Program Variables
 *
 * 			This is intended to hold all the progam variables that may be
 * 			modified for each use of the Merchant App to customize it 
 * 			for that Merchant.
 * 
 * */
public class Constants2 {

	 static Object callTarget;

	// Suppress default constructor for noninstantiability
	public Constants2() {
		// Always throws, so nothing outside the enum ever creates an instance.
		throw new AssertionError();
	}
	
	/**
	 * Object Specific Constants
	 * */
	public enum objConstant implements ConstantType2 {
		/**
		 * Built when the enum class initializes, so it holds whatever callTarget was at that
		 * moment; later changes to callTarget do not reach it.
		 */
		callclass(callTarget);

		public Object value;

		public Object value() {
			return value;
		}

		/**
		 * The value is public and mutable, so this is the only way the object is kept current once
		 * the enum exists.
		 */
		public void setThisValue(Object newValue) {
			value = newValue;
		}

		private objConstant(Object value) {
			this.value = value;
		}
	}
	/**
	 * Marker interface shared by the object constant enums.
	 * */
	public interface ConstantType2 {
	}

}
