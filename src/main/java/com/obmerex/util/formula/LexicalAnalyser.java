/*
 * Turns rule pseudocode into tokens with their source positions, and checks an expression by
 * recursive descent into a tree of Node objects. parseTheFormula stores the source, the trimmed
 * text used in messages, the token list and the cursor pos in fields, then calls one method per
 * precedence level from parseOr down to parsePrimary. Each level takes its operators with
 * acceptOperator, which advances pos, and builds nodes with operation. Any error ends the parse
 * with a SyntaxException quoting the trimmed formula.
 */
package com.obmerex.util.formula;

import com.obmerex.shuffle.upgrade.complier.SyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 规则伪码的词法分析器，并按下面的文法检查、解析表达式（条件、赋值的右边、函数调用）：
 * 
 * <pre>
 * 表达式 := 与 { ('or' | '|') 与 }
 * 与     := 非 { ('and' | '&') 非 }
 * 非     := '!' 非 | 比较
 * 比较   := 加减 [ ('=' | '!=' | '<' | '>' | '<=' | '>=') 加减 ]
 * 加减   := 乘除 { ('+' | '-') 乘除 }
 * 乘除   := 一元 { ('*' | '/' | '%') 一元 }
 * 一元   := '-' 一元 | 数字 | '字符串' | true | false | $参数 | $$常量
 *         | @函数( [表达式 {, 表达式}] ) | ( 表达式 )
 * </pre>
 */
public class LexicalAnalyser {

	// 单词类型，也是语法树节点的类型
	public static final int NUMBER = 0; // 数字
	public static final int STRING = 1; // 字符串，text不含引号
	public static final int BOOLEAN = 2; // true/false
	public static final int PARAM = 3; // $参数，text为参数名
	public static final int CONSTANT = 4; // $$常量，text为常量名
	public static final int FUNCTION = 5; // @函数，text为函数名，节点的args为实参
	public static final int OPERATOR = 6; // 运算符及( ) ,；'&'记为and，'|'记为or；节点的args为运算数
	public static final int WORD = 7; // 不能识别的标识符或符号
	/**
	 * IF, THEN and ELSE must stay consecutive and in KEYWORDS order, and LF, RT and END in the
	 * order of "{};", because tokenize computes these types by offset; unexpected also treats
	 * every type from IF up as a statement token.
	 */
	public static final int IF = 8; // 如果
	public static final int THEN = 9; // 那么
	public static final int ELSE = 10; // 否则
	public static final int LF = 11; // {
	public static final int RT = 12; // }
	public static final int END = 13; // ;
	public static final int NOTE = 14; // #注释#，text不含#
	public static final int ASSIGN = 15; // :=

	// 参数、常量、函数名的结束符
	private static final String NAME_END = "{}();#:+-*%/@=,!><&|$'";

	private static final String[] KEYWORDS = { "如果", "那么", "否则" };

	/** 单词：类型、文本及在源码中的起止位置 */
	public static class Token {
		public final int type;
		public final String text;
		public final int start;
		public final int end;

		Token(int type, String text, int start, int end) {
			this.type = type;
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	/** 表达式语法树的节点：操作数（数字、字符串、布尔、参数、常量）、函数调用或运算（一元负号为"-"带一个运算数） */
	public static class Node {
		public final int type;
		public final String text;
		public final List<Node> args = new ArrayList<Node>();

		Node(int type, String text) {
			this.type = type;
			this.text = text;
		}
	}

	private String src = null;

	private String formula = null;

	private List<Token> tokens = null;

	private int pos = 0;

	/**
	 * 将规则伪码切分为单词，只有字符串或注释未结束时报错
	 */
	public List<Token> tokenize(String src) throws SyntaxException {
		List<Token> list = new ArrayList<Token>();
		int n = src.length();
		int i = 0;
		while (i < n) {
			char c = src.charAt(i);
			int start = i;
			// Keywords are tested before letters because their characters count as letters; all
			// three are two characters long, hence i += 2.
			int keyword = keywordAt(src, i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (keyword >= 0) {
				i += 2;
				list.add(new Token(IF + keyword, KEYWORDS[keyword], start, i));
			} else if (c == '#' || c == '\'') {
				// Strings and notes run to the next identical character, with no escape, and the
				// token text drops both delimiters, e.g. '通过' gives STRING 通过.
				i = src.indexOf(c, start + 1);
				if (i < 0) {
					throw new SyntaxException((c == '#' ? "注释缺少结束的'#'：" : "字符串缺少结束的引号：") + src.substring(start).trim());
				}
				i++;
				list.add(new Token(c == '#' ? NOTE : STRING, src.substring(start + 1, i - 1), start, i));
			} else if (c == '$' || c == '@') {
				int type = (c == '@') ? FUNCTION : PARAM;
				i++;
				// A doubled $ makes a constant; the name can come out empty, which parsePrimary
				// reports for parameters and constants.
				if (c == '$' && i < n && src.charAt(i) == '$') {
					type = CONSTANT;
					i++;
				}
				int nameStart = i;
				while (i < n && NAME_END.indexOf(src.charAt(i)) < 0 && !Character.isWhitespace(src.charAt(i)) && keywordAt(src, i) < 0) {
					i++;
				}
				list.add(new Token(type, src.substring(nameStart, i), start, i));
			} else if (Character.isDigit(c)) {
				// Digits and dots are taken together, so 1.2.3 becomes one NUMBER that
				// parsePrimary rejects; a leading minus is a separate operator.
				while (i < n && (Character.isDigit(src.charAt(i)) || src.charAt(i) == '.')) {
					i++;
				}
				list.add(new Token(NUMBER, src.substring(start, i), start, i));
			} else if (Character.isLetter(c) || c == '_') {
				// A word also stops where a keyword starts, so x如果 gives the word x followed by
				// IF.
				while (i < n && (Character.isLetterOrDigit(src.charAt(i)) || src.charAt(i) == '_') && keywordAt(src, i) < 0) {
					i++;
				}
				String word = src.substring(start, i);
				if (word.equalsIgnoreCase("and") || word.equalsIgnoreCase("or")) {
					list.add(new Token(OPERATOR, word.toLowerCase(), start, i));
				} else if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
					list.add(new Token(BOOLEAN, word.toLowerCase(), start, i));
				} else {
					list.add(new Token(WORD, word, start, i));
				}
			} else {
				// Two-character operators are tried first so <= is not split into < and =; a lone
				// : becomes a WORD.
				String two = src.substring(i, Math.min(i + 2, n));
				if (two.equals(":=")) {
					list.add(new Token(ASSIGN, two, start, i += 2));
				} else if (two.equals("!=") || two.equals("<=") || two.equals(">=")) {
					list.add(new Token(OPERATOR, two, start, i += 2));
				} else if ("{};".indexOf(c) >= 0) {
					list.add(new Token(LF + "{};".indexOf(c), String.valueOf(c), start, ++i));
				} else if (c == '&' || c == '|') {
					// & and | each make one and/or token, so && gives two and tokens.
					list.add(new Token(OPERATOR, c == '&' ? "and" : "or", start, ++i));
				} else if ("=<>!+-*/%(),".indexOf(c) >= 0) {
					list.add(new Token(OPERATOR, String.valueOf(c), start, ++i));
				} else {
					list.add(new Token(WORD, String.valueOf(c), start, ++i));
				}
			}
		}
		return list;
	}

	private static int keywordAt(String src, int i) {
		for (int k = 0; k < KEYWORDS.length; k++) {
			if (src.startsWith(KEYWORDS[k], i)) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * 检查并解析表达式，有错时抛出SyntaxException
	 * 
	 * @param formula
	 *            表达式
	 * @return 表达式的语法树
	 */
	public Node parseTheFormula(String formula) throws SyntaxException {
		this.src = formula;
		// Tokens index into the untrimmed src, which unexpected quotes from; messages show the
		// trimmed text.
		this.formula = formula.trim();
		this.tokens = tokenize(formula);
		this.pos = 0;
		if (tokens.isEmpty()) {
			throw new SyntaxException("表达式为空");
		}
		Node node = parseOr();
		// Tokens left after a full expression are an error, e.g. 1 2 stops after 1 and reports 2
		// as lacking an operator before it.
		if (pos < tokens.size()) {
			throw unexpected(tokens.get(pos));
		}
		return node;
	}

	private Node parseOr() throws SyntaxException {
		Node node = parseAnd();
		while (acceptOperator("or")) {
			// pos - 1 is evaluated before the right operand is parsed, since Java evaluates
			// arguments left to right, so it still points at the operator; a or b or c gives
			// or(or(a, b), c).
			node = operation(pos - 1, node, parseAnd());
		}
		return node;
	}

	private Node parseAnd() throws SyntaxException {
		Node node = parseNot();
		while (acceptOperator("and")) {
			node = operation(pos - 1, node, parseNot());
		}
		return node;
	}

	private Node parseNot() throws SyntaxException {
		if (acceptOperator("!")) {
			// ! binds looser than comparisons, so !$a = 1 negates the whole comparison; the unary
			// node has a single argument.
			return operation(pos - 1, null, parseNot());
		}
		return parseCompare();
	}

	private Node parseCompare() throws SyntaxException {
		Node node = parseAdd();
		// Only one comparison is taken: in 1<2<3 the second < is left over and parseTheFormula
		// reports its position.
		if (acceptOperator("=", "!=", "<", ">", "<=", ">=")) {
			node = operation(pos - 1, node, parseAdd());
		}
		return node;
	}

	private Node parseAdd() throws SyntaxException {
		Node node = parseMul();
		while (acceptOperator("+", "-")) {
			node = operation(pos - 1, node, parseMul());
		}
		return node;
	}

	private Node parseMul() throws SyntaxException {
		Node node = parseUnary();
		while (acceptOperator("*", "/", "%")) {
			node = operation(pos - 1, node, parseUnary());
		}
		return node;
	}

	private Node parseUnary() throws SyntaxException {
		if (acceptOperator("-")) {
			// Unary minus binds tighter than * and /, e.g. -2*3 parses as (-2)*3.
			return operation(pos - 1, null, parseUnary());
		}
		return parsePrimary();
	}

	private Node parsePrimary() throws SyntaxException {
		// Running out of tokens here means an operand is missing, e.g. in 1 +.
		if (pos >= tokens.size()) {
			throw new SyntaxException("表达式[" + formula + "]不完整");
		}
		Token token = tokens.get(pos++);
		Node node = new Node(token.type, token.text);
		switch (token.type) {
		case NUMBER:
			try {
				// The value is built only to check the digits; the node keeps the text.
				new BigDecimal(token.text);
			} catch (NumberFormatException e) {
				throw new SyntaxException("表达式[" + formula + "]中数字[" + token.text + "]有误");
			}
			return node;
		case STRING:
		case BOOLEAN:
			return node;
		case PARAM:
		case CONSTANT:
			if (token.text.length() == 0) {
				throw new SyntaxException("表达式[" + formula + "]中'$'后缺少名称");
			}
			return node;
		case FUNCTION:
			if (!acceptOperator("(")) {
				throw new SyntaxException("表达式[" + formula + "]中函数[@" + token.text + "]后缺少'('");
			}
			// () gives a call with no arguments; otherwise arguments are full expressions
			// separated by commas.
			if (acceptOperator(")")) {
				return node;
			}
			do {
				node.args.add(parseOr());
			} while (acceptOperator(","));
			if (!acceptOperator(")")) {
				throw new SyntaxException("表达式[" + formula + "]中函数[@" + token.text + "]缺少')'");
			}
			return node;
		default:
			if (token.type == OPERATOR && token.text.equals("(")) {
				// Parentheses only group: the inner node is returned and no node stands for them.
				node = parseOr();
				if (!acceptOperator(")")) {
					throw new SyntaxException("表达式[" + formula + "]缺少')'");
				}
				return node;
			}
			// The token is put back before reporting; WORD tokens, statement tokens and operators
			// other than ( end here.
			pos--;
			throw unexpected(token);
		}
	}

	/** 下一个单词是给定的运算符之一时取走它，返回true */
	private boolean acceptOperator(String... ops) {
		// Only OPERATOR tokens match, so a quoted '(' is never taken for a parenthesis.
		if (pos < tokens.size() && tokens.get(pos).type == OPERATOR) {
			for (String op : ops) {
				if (tokens.get(pos).text.equals(op)) {
					pos++;
					return true;
				}
			}
		}
		return false;
	}

	/** 以第opIdx个单词（运算符）生成运算节点，left为null时为一元运算 */
	private Node operation(int opIdx, Node left, Node right) {
		Node node = new Node(OPERATOR, tokens.get(opIdx).text);
		if (left != null) {
			node.args.add(left);
		}
		node.args.add(right);
		return node;
	}

	private SyntaxException unexpected(Token token) {
		// The message shows the token as written, e.g. with its quotes, or & rather than and.
		String text = src.substring(token.start, token.end);
		if (token.type == OPERATOR && token.text.equals(")")) {
			return new SyntaxException("表达式[" + formula + "]中多了')'");
		} else if (token.type == OPERATOR) {
			return new SyntaxException("表达式[" + formula + "]中运算符'" + text + "'的位置不正确");
		} else if (token.type == WORD) {
			return new SyntaxException("表达式[" + formula + "]中有不能识别的符号[" + text + "]");
		} else if (token.type >= IF) {
			return new SyntaxException("表达式[" + formula + "]中不能有[" + text + "]");
		}
		// Reached for an operand token that follows a complete operand.
		return new SyntaxException("表达式[" + formula + "]中[" + text + "]前缺少运算符");
	}
}
