/*
 * Two options, each with a code and a display label. fromValue returns the option whose code
 * equals the given string, or Default when nothing matches, including null.
 */
package com.norbeto.ttk.model;

public enum Light {
	
	Default("","默认"),Light("5","轻泡");
	
	private final String value;
	private final String desc;
	private Light(String value,String desc){
		this.value=value;
		this.desc =desc;
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return desc;
	}

	public static Light fromValue(String value){
		Light l = Default;
		for(Light b:Light.values()){
			if(b.value.equals(value)){
				l= b;
				break;
			}
		}
		return l;
	}
	
}
