/*
 * Parses rule pseudo-code into syntax units by recursive descent over LexicalAnalyser tokens.
 * parseSrcCode tokenizes the source and resets the cursor. parseStatements loops until '}' or the
 * end of the tokens, handing 如果 to parseIf (which reads each brace body through parseBlock) and
 * other statements to parseSimple. srcCode, tokens and pos are instance state shared by all
 * methods, so one instance must not parse two sources at the same time. Conditions and expressions
 * are kept as source substrings cut by token offsets and are not parsed here.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.upgrade.complier.unit.AssignmentUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.NoteUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;
import com.obmerex.util.formula.LexicalAnalyser;
import com.obmerex.util.formula.LexicalAnalyser.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则伪码的语法分析器，按下面的文法将源码解析为语法单元：
 * 
 * <pre>
 * 程序 := { 语句 }
 * 语句 := #注释# | 如果 [#描述#] 条件 那么{ {语句} } [否则{ {语句} }] | $参数:=表达式 [;] | 表达式 [;]
 * </pre>
 * 
 * 条件与表达式只取其源码，由LexicalAnalyser.parseTheFormula检查、解析。
 */
public class SyntaxAnalyser {

	private String srcCode = null;

	private List<Token> tokens = null;

	private int pos = 0;

	/**
	 * 解析规则伪码
	 * 
	 * @param srcCode
	 *            源代码
	 * @return 源码只有一个如果语句时返回它，否则返回一个外包的恒真判断"如果 (1=1) 那么{ 全部语句 }"
	 */
	public SyntaxUnit parseSrcCode(String srcCode) throws SyntaxException {
		this.srcCode = srcCode;
		this.tokens = new LexicalAnalyser().tokenize(srcCode);
		this.pos = 0;
		List<SyntaxUnit> units = parseStatements(null);
		// Example: "$a:=1; $b:=2" gives two units and therefore the (1=1) wrapper, whose then list
		// holds both.
		if (units.size() == 1 && units.get(0) instanceof LogicJudgementUnit) {
			return units.get(0);
		}
		return new LogicJudgementUnit(srcCode, "(1=1)", null, units, new ArrayList<SyntaxUnit>());
	}

	/**
	 * 解析语句直到块结束的'}'（不取走）或源码结束
	 * 
	 * @param open
	 *            块开始的'{'，顶层为null
	 */
	private List<SyntaxUnit> parseStatements(Token open) throws SyntaxException {
		List<SyntaxUnit> units = new ArrayList<SyntaxUnit>();
		while (true) {
			// Running out of tokens is normal at top level, but inside a block the error points at
			// the unmatched '{'.
			if (pos >= tokens.size()) {
				if (open != null) {
					throw error(open, "'{'缺少对应的'}'");
				}
				return units;
			}
			Token token = tokens.get(pos);
			switch (token.type) {
			// The closing '}' is left for parseBlock to consume; at top level it has no opener.
			case LexicalAnalyser.RT:
				if (open != null) {
					return units;
				}
				throw error(token, "多了'}'");
			case LexicalAnalyser.NOTE:
				units.add(new NoteUnit(token.text));
				pos++;
				break;
			// A stray ';' is skipped.
			case LexicalAnalyser.END:
				pos++;
				break;
			case LexicalAnalyser.IF:
				units.add(parseIf());
				break;
			case LexicalAnalyser.THEN:
			case LexicalAnalyser.ELSE:
			case LexicalAnalyser.LF:
				throw error(token, "'" + token.text + "'前缺少'如果'语句");
			default:
				units.add(parseSimple());
			}
		}
	}

	private LogicJudgementUnit parseIf() throws SyntaxException {
		// ifIdx is kept for error positions and as the start of the statement's source span.
		int ifIdx = pos++;
		String desc = null;
		if (pos < tokens.size() && tokens.get(pos).type == LexicalAnalyser.NOTE) {
			desc = tokens.get(pos++).text;
		}
		int from = pos;
		skipExpression();
		// The check for 那么 comes first, so "如果 那么{}" reaches the empty-condition check below,
		// while a missing 那么 is reported even when a condition is present.
		if (pos >= tokens.size() || tokens.get(pos).type != LexicalAnalyser.THEN) {
			throw error(tokens.get(ifIdx), "'如果'后缺少'那么'");
		}
		if (pos == from) {
			throw error(tokens.get(ifIdx), "'如果'后缺少条件");
		}
		String condition = source(from, pos - 1);
		pos++;
		List<SyntaxUnit> thenList = parseBlock();
		List<SyntaxUnit> elseList = new ArrayList<SyntaxUnit>();
		if (pos < tokens.size() && tokens.get(pos).type == LexicalAnalyser.ELSE) {
			pos++;
			elseList = parseBlock();
		}
		// The statement text runs from 如果 through the last '}' consumed.
		return new LogicJudgementUnit(source(ifIdx, pos - 1), condition, desc, thenList, elseList);
	}

	/** 解析那么/否则后的{ … } */
	private List<SyntaxUnit> parseBlock() throws SyntaxException {
		if (pos >= tokens.size() || tokens.get(pos).type != LexicalAnalyser.LF) {
			// The error names the preceding token, which is 那么 or 否则.
			throw error(tokens.get(pos - 1), "'" + tokens.get(pos - 1).text + "'后缺少'{'");
		}
		// The '{' is passed in for error reporting; parseStatements stops before the '}', and
		// pos++ skips it.
		List<SyntaxUnit> units = parseStatements(tokens.get(pos++));
		pos++;
		return units;
	}

	/** 赋值或表达式语句，到';'、'}'或下一条语句为止 */
	private SyntaxUnit parseSimple() throws SyntaxException {
		int from = pos;
		skipExpression();
		int to = pos - 1;
		if (pos < tokens.size() && tokens.get(pos).type == LexicalAnalyser.END) {
			pos++;
		}
		String text = source(from, to);
		int assign = from;
		// Finds the first ':=' in the statement's tokens; if there is none, the statement is a
		// plain expression.
		while (assign <= to && tokens.get(assign).type != LexicalAnalyser.ASSIGN) {
			assign++;
		}
		if (assign > to) {
			return new ExpressionUnit(text);
		}
		// The left side must be exactly one PARAM token: "$a:=1" passes, and "$a+$b:=1" fails.
		if (assign != from + 1 || tokens.get(from).type != LexicalAnalyser.PARAM) {
			throw error(tokens.get(from), "赋值语句[" + text + "]的左边必须是参数");
		}
		// "$a:=" with nothing after the ':=' is rejected here.
		if (assign == to) {
			throw error(tokens.get(from), "赋值语句[" + text + "]缺少右边的表达式");
		}
		return new AssignmentUnit(text, tokens.get(from).text, source(assign + 1, to));
	}

	/** 跳过表达式的单词与:=，停在语句符号（如果、那么、否则、{、}、;、注释）上 */
	private void skipExpression() {
		// Every token type below IF is treated as part of an expression, and ':=' is let through
		// as well, so a statement's span includes it.
		while (pos < tokens.size()
				&& (tokens.get(pos).type < LexicalAnalyser.IF || tokens.get(pos).type == LexicalAnalyser.ASSIGN)) {
			pos++;
		}
	}

	/** 第from到第to个单词的源码 */
	private String source(int from, int to) {
		// Token start and end are character offsets, with end exclusive, as substring expects.
		return srcCode.substring(tokens.get(from).start, tokens.get(to).end);
	}

	private SyntaxException error(Token token, String message) {
		// The line number is 1-based: one plus the count of '\n' characters before the token.
		int line = 1;
		for (int i = 0; i < token.start; i++) {
			if (srcCode.charAt(i) == '\n') {
				line++;
			}
		}
		return new SyntaxException("第" + line + "行：" + message);
	}
}
