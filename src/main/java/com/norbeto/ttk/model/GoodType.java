/*
 * Goods kinds, each with a code string and a display label. fromValue maps a code back to its kind
 * and falls back to None when the code is unknown or null.
 */
package com.norbeto.ttk.model;

public enum GoodType {
	
	None("","无"),File("1","文件"),Goods("2","货样");
	
	private final String value;
	private final String desc;
	private GoodType(String value,String desc){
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

	public static GoodType fromValue(String value){
		for(GoodType b:GoodType.values()){
			if(b.value.equals(value)){
				return b;
			}
		}
		return GoodType.None;
	}
	
}
