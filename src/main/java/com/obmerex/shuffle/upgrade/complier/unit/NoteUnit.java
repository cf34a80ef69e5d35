/*
 * Syntax unit for a comment; the note text is handed to SyntaxUnit, and running the unit does
 * nothing.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

/**
 * 注释 #描述#，toString()返回两个#之间的文本
 */
public class NoteUnit extends SyntaxUnit {

	public NoteUnit(String note) {
		super(note);
	}
}
