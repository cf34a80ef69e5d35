/*
 * Names each permission action as a string constant, from open and edit through import, rename and
 * none. Fields in an interface are implicitly public static final, so code reads them directly, as
 * in PermissionType.PUBLISH.
 */
package com.obmerex.shufflestudio.permission;

public interface PermissionType {

	static String OPEN="open";
	static String EDIT="edit";
	static String CREATE="create";
	static String DELETE="delete";
	static String MOVE="move";
	static String HISTORY="history";
	static String RETRIEVE="retrieve";
	static String PUBLISH="publish";
	static String CREATEAPP="createApp";
	static String DELETEAPP="deleteApp";
	static String CREATETRANS="createTrans";
	static String DELETETRANS="deleteTrans";
	static String CREATEVARIABLE="createVariable";
	static String DELETEVARIABLE="deleteVariable";
	static String SAVEVARIABLE="saveVariable";
	static String IMPORT="import";
	static String RENAME="rename";
	static String NONE="none";
	
}
