/*
 * Pairs a SymptomItem with its selected level and an isMySymptom flag, all set by the constructor.
 */
package com.telvenor.ylyh.base.model;

public class SymptomItemWithSelection {
	public SymptomItem symptom;
	public int selected = 0;
	public boolean isMySymptom = false;

	public SymptomItemWithSelection(SymptomItem symptom, int selected, boolean isMySymptom) {
		super();
		this.symptom = symptom;
		this.selected = selected;
		this.isMySymptom = isMySymptom;
	}
	
	
	
}
