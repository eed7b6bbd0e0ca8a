package com.elnelor.common;

/** One record of a FileTable: its field values, in field order. */
public class RecordLine {
	public String[] FieldList;

	public RecordLine() {
		FieldList = new String[0];
	}

	public RecordLine(int fieldCount) {
		FieldList = new String[fieldCount];
	}

	public void clear() {
		for (int i = 0; i < FieldList.length; i++)
			FieldList[i] = null;
	}

	public void setField(int index, String value) {
		FieldList[index] = value;
	}
}
