/*
 * Splits a source string into lexical symbols for a small language with Chinese keywords,
 * returning one type code per nextSymbol call as a cursor walks forward. The cursor and the type
 * of the last symbol are shared state: getIdxBeforeSymbol uses both to find where that symbol
 * began, and reset or resetByIdx move the cursor back for rescanning.
 */
package com.obmerex.shufflestudio;

import java.util.HashMap;
import java.util.Map;

public class SymbolToken {

    private String srcStr = null;
    private int curIdx = 0;
    private int srcLength = 0;    
    
    // 支持的词法符号串
    private String[] symbolStrs = { "如果", "那么", "否则",
                                    "{", "}", ":=",
                                    ";", "#", "$", "@", "%" };

    // 定义一个词法符号Map
    Map symbolMap = new HashMap();
    
    // 词法符号类型  
    public static final int ERROR = -1; 
    
    public static final int IF = 0; 
    
    public static final int THEN = 1; 
    
    public static final int ELSE = 2; 

    public static final int LF = 3;
    
    public static final int RT = 4;
    
    public static final int ASSIGN = 5; 
    
    public static final int END = 6;
    
    public static final int NOTE = 7; 
    
    public static final int VAR = 8; 
    
    public static final int FUNC = 9; 
    
    // 记录当前取到的符号的类型( 与symbolStrs[]数组的顺序对应)
    private int tempSymbolType = ERROR;
    
    // 构造函数
    public SymbolToken(String srcStr) { 
        this.srcStr = srcStr;
        // A null source throws NullPointerException here.
        this.srcLength = srcStr.length();
        this.curIdx = 0;
        
        // 将词法符号串生成词法符号Map
        for (int i = 0; i < symbolStrs.length; i++) { 
            symbolMap.put(symbolStrs[i], new Integer(i)); 
        }
    }
    
    public int nextSymbol() { 
        char chr; 
        String token;
        // Returns ERROR once the end is reached, whether after trailing whitespace or after text
        // that matched nothing.
        while(curIdx < srcLength) { 
            chr = srcStr.charAt(curIdx);
            // 词法符号前跳过空格 
            while (chr == ' '||chr == '\r'||chr == '\n'||chr == '\t') { 
                curIdx += 1;
                
                if(curIdx >= srcLength)
                    break;
               
                chr = srcStr.charAt(curIdx);
            }
            if(curIdx >= srcLength)
                break;            
                
            // Single-character symbols consume one character; for '#' only the mark itself is
            // consumed, not any text after it.
            switch (chr) { 
                case '#': {
                        tempSymbolType = NOTE;
                        curIdx += 1;
                        return tempSymbolType;
                    }
                case '}': {
                        tempSymbolType = RT;
                        curIdx += 1;
                        return tempSymbolType;
                    }
                case '{': {
                        tempSymbolType = LF;
                        curIdx += 1;
                        return tempSymbolType;
                    }
                case ';': {
                        tempSymbolType = END;
                        curIdx += 1;
                        return tempSymbolType;
                    }
                default: {
                        // Takes a two-character lookahead, cut short at the end of the source; the
                        // first character is consumed before matching, so unmatched text is
                        // skipped one character at a time. For x:=1 the x is skipped, then :=
                        // returns ASSIGN with curIdx at 3.
                        token = srcStr.substring(curIdx, Math.min(curIdx+2, srcLength));
                        curIdx += 1;
                        if("如果".equals(token)) {
                            tempSymbolType = IF;
                            curIdx += 1;
                            return tempSymbolType;
                        }
                        if("那么".equals(token)) {
                            tempSymbolType = THEN;
                            curIdx += 1;
                            return tempSymbolType;
                        }
                        if("否则".equals(token)) {
                            tempSymbolType = ELSE;
                            curIdx += 1;
                            return tempSymbolType;
                        }
                        if(":=".equals(token)) {
                            tempSymbolType = ASSIGN;
                            curIdx += 1;
                            return tempSymbolType;
                        }
                    }
            }
        }
        tempSymbolType = ERROR;
        return tempSymbolType;
    } 
    
	public int getCurIdx() {
		return this.curIdx;
	}

	public int getIdxBeforeSymbol() {
		// The type codes equal the positions in symbolStrs, so the symbol's text length is known:
		// after 如果 is read from index 4, curIdx is 6 and this returns 4.
		return this.curIdx - symbolStrs[tempSymbolType].length();
	}

	public void reset() {
		this.curIdx = 0;
	}

	public void resetByIdx(int idx) {
		// An index at or past the end is ignored and the cursor stays where it was.
		if(idx < this.srcLength) {
			this.curIdx = idx;
		}
	}

}
