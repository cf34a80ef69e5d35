/*
 * Loads a published rule-set XML file and runs one target rule against a map of parameter values.
 * fireTargetRules fills rules, paramTypes and ruleConstants from the file, coerces the inputs into
 * values, fires the target rule and returns every value as a string. fireRule runs scorecards,
 * decision tables and flows by walking their elements, and runs all other rules as pseudo-code
 * through SyntaxAnalyser, run and eval. Nested rule calls and flow nodes re-enter fireRule, which
 * pushes the rule onto ruleStack so that constant() reads the current rule's constants. values
 * keeps its entries across calls on the same instance.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.upgrade.complier.SyntaxAnalyser;
import com.obmerex.shuffle.upgrade.complier.unit.AssignmentUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;
import com.obmerex.shuffleserver.PropertiesLoader;
import com.obmerex.shuffleserver.db.DbControl;
import com.obmerex.shufflestudio.SLog;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.util.formula.LexicalAnalyser;
import com.obmerex.util.formula.LexicalAnalyser.Node;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * 规则集实例：读取发布的规则集文件（规则文件路径/应用分类目录/规则集编号.rule），执行其中的目标规则。
 * 
 * 文本规则（表达式、决策树、伪码文本、自由规则、政策规则集、衍生数据脚本）按规则伪码解释执行；
 * 评分卡、决策表、规则流按其结构执行。参数值按参数类型取值：数字为BigDecimal，布尔为Boolean，其余为字符串。
 */
public class RuleSetInstance {

	/**
	 * Trimmed rule-set id; loadRuleSet looks for the file named this id plus ".rule".
	 */
	private String ruleSetId = null;

	/**
	 * Target rule id, kept as given; fireRule trims it only when looking it up.
	 */
	private String ruleId = null;

	// 规则编号 -> 规则节点
	private Map<String, Element> rules = new HashMap<String, Element>();

	// 参数名 -> 参数类型
	private Map<String, String> paramTypes = new HashMap<String, String>();

	// 规则编号 -> 该规则的规则常量节点
	private Map<String, Element> ruleConstants = new HashMap<String, Element>();

	// 参数名 -> 参数值
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	// 正在执行的规则（最近的在前），规则常量按当前规则查找
	private LinkedList<String> ruleStack = new LinkedList<String>();

	// function.xml中的函数，用到时才读取
	private List functions = null;

	/**
	 * A null rule-set id becomes "", so file lookup and error messages never see null.
	 */
	public RuleSetInstance(String ruleSetId, String ruleId) {
		this.ruleSetId = ruleSetId == null ? "" : ruleSetId.trim();
		this.ruleId = ruleId;
	}

	/**
	 * 执行目标规则
	 * 
	 * @param input
	 *            输入参数：参数名 -> 值
	 * @return 输入及执行后的参数值（字符串）
	 * @throws Exception
	 *             执行失败，原因（getCause）为实际的错误
	 */
	public Map fireTargetRules(Map input) throws Exception {
		try {
			// Must run before the inputs are coerced, because paramTypes is filled here; without
			// it every input would keep its raw value.
			loadRuleSet();
			if (input != null) {
				for (Object key : input.keySet()) {
					// Keys are cast to String. A key with no declared type, or a null value, is
					// stored unchanged because coerce returns it as it is.
					values.put((String) key, coerce(input.get(key), paramTypes.get(key)));
				}
			}
			fireRule(ruleId);
			// values is a LinkedHashMap, so inputs come first and parameters assigned during the
			// run follow in assignment order; toStr turns null into "" and 2.50 into "2.5".
			Map<String, String> result = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				result.put(entry.getKey(), toStr(entry.getValue()));
			}
			return result;
		} catch (Exception e) {
			// When the cause has no message, a new Exception carrying its toString becomes the
			// cause, so getCause().getMessage() always has text.
			throw new Exception("规则集[" + ruleSetId + "]的规则[" + ruleId + "]执行失败",
					e.getMessage() == null ? new Exception(e.toString(), e) : e);
		}
	}

	/** 在规则文件路径的各应用分类目录下找到规则集文件，读取参数、规则常量与规则 */
	private void loadRuleSet() throws Exception {
		File file = null;
		// listFiles returns null when the path is not a directory, and the search then finds
		// nothing. It gives no fixed order, so if two folders hold the same file, which one is
		// used is not fixed.
		File[] folders = new File(PropertiesLoader.getInstance().getRuleFilePath()).listFiles();
		for (int i = 0; folders != null && i < folders.length && file == null; i++) {
			if (new File(folders[i], ruleSetId + ".rule").isFile()) {
				file = new File(folders[i], ruleSetId + ".rule");
			}
		}
		if (file == null) {
			throw new Exception("规则集[" + ruleSetId + "]不存在或未发布");
		}
		Element ruleSet = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		// A parameters child gives name-to-type pairs, a ruleConstant child gives one element per
		// rule (its tag name is the rule id), and any other child is a rule keyed by its id
		// attribute; a duplicate id replaces the earlier one.
		for (Element child : children(ruleSet)) {
			if (child.getTagName().equals("parameters")) {
				for (Element param : children(child)) {
					paramTypes.put(param.getAttribute("name"), param.getAttribute("type"));
				}
			} else if (child.getTagName().equals("ruleConstant")) {
				for (Element rule : children(child)) {
					ruleConstants.put(rule.getTagName(), rule);
				}
			} else {
				rules.put(child.getAttribute("id"), child);
			}
		}
	}

	/** 执行规则：先执行其预处理脚本，再按规则类型执行规则体 */
	private void fireRule(String id) throws Exception {
		Element rule = rules.get(id == null ? "" : id.trim());
		if (rule == null) {
			throw new Exception("规则集[" + ruleSetId + "]中没有规则[" + id + "]");
		}
		// Pushes the stored id so constant() finds this rule's constants. The finally block pops
		// it even on failure, which keeps the stack balanced for the caller's rule.
		ruleStack.addFirst(rule.getAttribute("id"));
		try {
			// extscript runs first for every rule type; a missing attribute gives "", which
			// runScript skips.
			runScript(rule.getAttribute("extscript"));
			if (rule.getTagName().equals("rule-table")) {
				fireTable(rule);
			} else if (rule.getTagName().equals("rule-sheet")) {
				fireSheet(rule);
			} else if (rule.getTagName().equals("rule-flow")) {
				fireFlow(rule);
			} else {
				runScript(rule.getTextContent());
			}
		} catch (Exception e) {
			// Each nesting level prefixes its own id, so a failure in R2 called from R1 reads
			// 规则[R1]：规则[R2]：… .
			throw new Exception("规则[" + rule.getAttribute("id") + "]：" + (e.getMessage() == null ? e.toString() : e.getMessage()), e);
		} finally {
			ruleStack.removeFirst();
		}
	}

	/** 评分卡：各指标项按指标值取得分值（匹配的计算公式的分值，否则为缺省分值），加权求和后赋给得分参数 */
	private void fireTable(Element rule) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		for (Element item : children(rule)) {
			String formula = item.getAttribute("value");
			// The indicator value comes from the item's value formula when one is set, otherwise
			// from the parameter named by the name attribute.
			Object in = formula.trim().length() > 0 ? eval(formula) : param(item.getAttribute("name"));
			String score = item.getAttribute("default");
			// The first key that matches wins; if none matches, the default score stays.
			for (Element key : children(item)) {
				if (matches(key.getAttribute("key"), in)) {
					score = key.getAttribute("value");
					break;
				}
			}
			// An empty score (no default and no match) skips the item. The score is evaluated as
			// an expression, and the weight defaults to 1: score "10" with weight "0.5" adds 5.
			if (score.trim().length() > 0) {
				String weight = item.getAttribute("weight");
				total = total.add(toNumber(eval(score)).multiply(weight.trim().length() > 0 ? toNumber(weight) : BigDecimal.ONE));
			}
		}
		// assign coerces the total to the out parameter's type, so an integer-typed score turns
		// 7.5 into 7.
		assign(rule.getAttribute("out_score"), total);
	}

	/** 决策表：执行第一个各条件单元格都满足的规则行的“规则”单元格 */
	private void fireSheet(Element rule) throws Exception {
		// Rows are tried in document order; only the first row whose non-empty condition cells all
		// match runs its 规则 cell, and if no row matches nothing runs.
		for (Element row : children(rule)) {
			String action = null;
			boolean hit = true;
			for (Element cell : children(row)) {
				String value = cell.getAttribute("value");
				if (cell.getAttribute("name").equals("规则")) {
					action = value;
				} else if (hit && value.trim().length() > 0) {
					hit = matches(value, param(cell.getAttribute("name")));
				}
			}
			if (hit) {
				// A row without a 规则 cell leaves action null, which runScript ignores.
				runScript(action);
				return;
			}
		}
	}

	/** 规则流：从开始节点起，执行节点引用的规则，再转到第一个条件成立的连线的目标节点 */
	private void fireFlow(Element rule) throws Exception {
		Map<String, Element> nodes = new HashMap<String, Element>();
		Element node = null;
		// Nodes are indexed by id; if several children carry isStart="true", the last one is the
		// start node.
		for (Element child : children(rule)) {
			nodes.put(child.getAttribute("id"), child);
			if (child.getAttribute("isStart").equals("true")) {
				node = child;
			}
		}
		// The flow ends when a node has no link whose condition holds, or when the chosen target
		// id names no node.
		while (node != null) {
			List<Element> links = new ArrayList<Element>();
			// Referenced rules fire in document order before any link is tested, so link
			// conditions see their results; every child that is not ref-rule is treated as a link.
			for (Element child : children(node)) {
				if (child.getTagName().equals("ref-rule")) {
					fireRule(child.getAttribute("refId"));
				} else {
					links.add(child);
				}
			}
			Element next = null;
			for (Element link : links) {
				// 保存时 < 被转义为 &lt;
				String condition = link.getTextContent().replaceAll("&lt;", "<").trim();
				// An empty condition is unconditional, and the first link whose condition holds
				// decides the next node.
				if (condition.length() == 0 || toBoolean(eval(condition))) {
					next = nodes.get(link.getAttribute("target"));
					break;
				}
			}
			node = next;
		}
	}

	/**
	 * 评分卡计算公式或决策表单元格是否与指标值匹配：区间 a<$IN<=b（a、b可为-∞、+∞或百分数），否则（去掉"描述:"后）与指标值相等
	 */
	private boolean matches(String key, Object in) throws Exception {
		// Example: "3.5<$IN<=10" splits into "3.5<" and "<=10", so 10 matches and 3.5 does not.
		// Without $IN, "高:5" is compared as "5"; a key with no ':' is compared whole, because
		// indexOf gives -1 and substring(0) keeps everything.
		int idx = key.indexOf("$IN");
		if (idx < 0) {
			return compare(key.substring(key.indexOf(':') + 1).trim(), in) == 0;
		}
		return inBound(key.substring(0, idx).trim(), in, true) && inBound(key.substring(idx + 3).trim(), in, false);
	}

	/** 区间的一端（左端如"3.5<="，右端如"<34%"）是否包含指标值 */
	private boolean inBound(String bound, Object in, boolean left) throws Exception {
		// An inclusive end is written with "<=" (at the end of a left bound, at the start of a
		// right bound); otherwise one '<' character is stripped.
		boolean equal = left ? bound.endsWith("<=") : bound.startsWith("<=");
		String num = left ? bound.substring(0, bound.length() - (equal ? 2 : 1)) : bound.substring(equal ? 2 : 1);
		num = num.trim();
		// Any ∞ in the number leaves that end open.
		if (num.indexOf('∞') >= 0) {
			return true;
		}
		// A percentage moves the point two places: "34%" becomes 0.34.
		BigDecimal limit = num.endsWith("%") ? toNumber(num.substring(0, num.length() - 1)).movePointLeft(2) : toNumber(num);
		// For the left end, c is limit versus value; for the right end, value versus limit. c < 0
		// means strictly inside, and c == 0 counts only if the end is inclusive.
		int c = left ? limit.compareTo(toNumber(in)) : toNumber(in).compareTo(limit);
		return c < 0 || (equal && c == 0);
	}

	/** 解析并执行规则伪码 */
	private void runScript(String script) throws Exception {
		if (script != null && script.trim().length() > 0) {
			// The script is parsed again with a fresh SyntaxAnalyser every time it runs; blank or
			// null scripts do nothing.
			run(new SyntaxAnalyser().parseSrcCode(script));
		}
	}

	/**
	 * parseSrcCode always returns a LogicJudgementUnit, so execution starts at one. Only the
	 * chosen branch runs. An expression statement is evaluated for its side effects (such as
	 * function calls) and its value is dropped. Units of any other kind, such as notes, do
	 * nothing.
	 */
	private void run(SyntaxUnit unit) throws Exception {
		if (unit instanceof LogicJudgementUnit) {
			LogicJudgementUnit ifUnit = (LogicJudgementUnit) unit;
			boolean condition = toBoolean(eval(ifUnit.getConditionStr()));
			for (SyntaxUnit sub : condition ? ifUnit.getThenSytaxList() : ifUnit.getElseSytaxList()) {
				run(sub);
			}
		} else if (unit instanceof AssignmentUnit) {
			AssignmentUnit assignUnit = (AssignmentUnit) unit;
			assign(assignUnit.getParamName(), eval(assignUnit.getExpression()));
		} else if (unit instanceof ExpressionUnit) {
			eval(unit.toString());
		}
	}

	/** 给参数赋值，值转换为参数的类型 */
	private void assign(String name, Object value) throws Exception {
		// The value is coerced to the named parameter's type; a name with no declared type stores
		// the raw value.
		values.put(name, coerce(value, paramTypes.get(name)));
	}

	private Object eval(String expression) throws Exception {
		return evaluate(new LexicalAnalyser().parseTheFormula(expression));
	}

	/**
	 * Number literals become BigDecimal. Function arguments are evaluated left to right before the
	 * call; any other node type is an operator handled by operate.
	 */
	private Object evaluate(Node node) throws Exception {
		switch (node.type) {
		case LexicalAnalyser.NUMBER:
			return new BigDecimal(node.text);
		case LexicalAnalyser.STRING:
			return node.text;
		case LexicalAnalyser.BOOLEAN:
			return Boolean.valueOf(node.text);
		case LexicalAnalyser.PARAM:
			return param(node.text);
		case LexicalAnalyser.CONSTANT:
			return constant(node.text);
		case LexicalAnalyser.FUNCTION:
			List<Object> args = new ArrayList<Object>();
			for (Node arg : node.args) {
				args.add(evaluate(arg));
			}
			return call(node.text, args);
		default:
			return operate(node);
		}
	}

	private Object operate(Node node) throws Exception {
		String op = node.text;
		// Short-circuit: for or, a true left side returns true without evaluating the right; for
		// and, a false left side returns false.
		if (op.equals("and") || op.equals("or")) {
			boolean left = toBoolean(evaluate(node.args.get(0)));
			return left == op.equals("or") ? left : toBoolean(evaluate(node.args.get(1)));
		}
		Object a = evaluate(node.args.get(0));
		if (node.args.size() == 1) {
			// With one operand, "!" negates a boolean and any other operator negates a number.
			return op.equals("!") ? (Object) !toBoolean(a) : toNumber(a).negate();
		}
		Object b = evaluate(node.args.get(1));
		// + adds only when both sides are BigDecimal; otherwise it concatenates, so 1+"2" gives
		// "12".
		if (op.equals("+") && !(a instanceof BigDecimal && b instanceof BigDecimal)) {
			return toStr(a) + toStr(b);
		} else if (op.equals("+")) {
			return toNumber(a).add(toNumber(b));
		} else if (op.equals("-")) {
			return toNumber(a).subtract(toNumber(b));
		} else if (op.equals("*")) {
			return toNumber(a).multiply(toNumber(b));
		} else if (op.equals("/") || op.equals("%")) {
			if (toNumber(b).signum() == 0) {
				throw new Exception("除数为零：" + toStr(a) + op + toStr(b));
			}
			// DECIMAL64 keeps 16 significant digits, so 1/3 gives 0.3333333333333333 instead of an
			// ArithmeticException for a non-terminating result; the sign of a remainder follows
			// the dividend.
			return op.equals("/") ? toNumber(a).divide(toNumber(b), MathContext.DECIMAL64) : toNumber(a).remainder(toNumber(b));
		}
		// Every operator not matched above is a comparison, and anything left after the checks
		// below is treated as >=.
		int c = compare(a, b);
		if (op.equals("=")) {
			return c == 0;
		} else if (op.equals("!=")) {
			return c != 0;
		} else if (op.equals("<")) {
			return c < 0;
		} else if (op.equals(">")) {
			return c > 0;
		} else if (op.equals("<=")) {
			return c <= 0;
		}
		return c >= 0;
	}

	/** 有一边是数字且两边都能转为数字时按数字比较，否则按字符串比较 */
	private int compare(Object a, Object b) {
		// If either side fails to convert, the string comparison is used. Example: 10 against "9"
		// compares as numbers (10 > 9), but "10" against "9" compares as strings ("10" < "9").
		if (a instanceof BigDecimal || b instanceof BigDecimal) {
			try {
				return toNumber(a).compareTo(toNumber(b));
			} catch (Exception e) {
			}
		}
		return toStr(a).compareTo(toStr(b));
	}

	/** 参数值，未赋值的参数取其类型的缺省值 */
	private Object param(String name) throws Exception {
		// A key holding null is treated as unassigned.
		if (values.get(name) != null) {
			return values.get(name);
		}
		String type = paramTypes.get(name);
		if (type == null) {
			throw new Exception("参数[" + name + "]未定义");
		}
		// Defaults: boolean gives false, string and date give "", and any other declared type
		// gives 0.
		return type.equals("boolean") ? Boolean.FALSE : (type.equals("string") || type.equals("date")) ? "" : BigDecimal.ZERO;
	}

	/** 常量：先取当前规则的规则常量，再取全局常量 */
	private Object constant(String name) throws Exception {
		// Only the innermost running rule's constants are searched, not those of the rules that
		// called it. A rule without constants gives null, and children(null) turns that into an
		// empty list. getFirst needs a rule on the stack, which fireRule provides.
		for (Element var : children(ruleConstants.get(ruleStack.getFirst()))) {
			if (var.getAttribute("name").equals(name)) {
				return coerce(var.getAttribute("value"), var.getAttribute("type"));
			}
		}
		// Single quotes are doubled inside the literal; a missing row gives an empty map, which
		// the next test turns into an error.
		Map row = DbControl.getInstance().querySingle(
				"select * from sf_constant where constant_name='" + name.replaceAll("'", "''") + "'");
		if (row.isEmpty()) {
			throw new Exception("常量[" + name + "]未定义");
		}
		return coerce(row.get("constant_value"), (String) row.get("constant_type"));
	}

	/** 函数调用：内置的规则调用、读取变量、打印debug信息，其余为function.xml中的函数 */
	private Object call(String name, List<Object> args) throws Exception {
		if (name.equals("规则调用")) {
			// The called rule shares this instance's values, so its assignments are visible to the
			// caller; the call itself yields null.
			fireRule(toStr(args.get(0)));
			return null;
		} else if (name.equals("读取变量")) {
			Map row = DbControl.getInstance().querySingle(
					"select * from sf_var where var_name='" + toStr(args.get(0)).replaceAll("'", "''") + "'");
			if (row.isEmpty()) {
				throw new Exception("全局变量[" + toStr(args.get(0)) + "]未定义");
			}
			return coerce(row.get("var_value"), (String) row.get("var_type"));
		} else if (name.equals("打印debug信息")) {
			StringBuffer buffer = new StringBuffer();
			for (Object arg : args) {
				buffer.append(toStr(arg));
			}
			SLog.info(buffer);
			return null;
		}
		// function.xml is read once per instance, on the first call to a non-built-in function;
		// the first function with the exact name is used.
		if (functions == null) {
			functions = FunctionsWrapper.translate2Wrapper(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(PropertiesLoader.getInstance().getFunctionFilePath())).getDocumentElement())
					.getAllFunctionsList();
		}
		for (Object obj : functions) {
			Function function = (Function) obj;
			if (function.getName().equals(name)) {
				return invoke(function, args);
			}
		}
		throw new Exception("函数[@" + name + "]未定义");
	}

	/** 调用函数的实现类中参数个数相同的公共方法，参数按方法的参数类型转换，返回值按函数的返回类型转换 */
	private Object invoke(Function function, List<Object> args) throws Exception {
		Class<?> implClass = Class.forName(function.getImplClass().trim());
		// Only public methods declared directly by implClass and taking as many parameters as
		// there are arguments are considered. The first such method in getMethods order is
		// invoked, and its order is not fixed. A conversion failure in toArg propagates instead of
		// trying the next method.
		for (Method method : implClass.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getDeclaringClass() != implClass || types.length != args.size()) {
				continue;
			}
			Object[] params = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				params[i] = toArg(args.get(i), types[i]);
			}
			try {
				// A non-static method gets a new instance, made through the no-argument
				// constructor, on every call.
				Object ret = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : implClass.newInstance(), params);
				return "void".equals(function.getRetType()) ? null : coerce(ret, function.getRetType());
			} catch (InvocationTargetException e) {
				// The target's own exception is unwrapped so its message reaches the rule error.
				throw new Exception("函数[@" + function.getName() + "]执行出错：" + e.getCause().getMessage(), e.getCause());
			}
		}
		throw new Exception("函数[@" + function.getName() + "]的实现类[" + implClass.getName() + "]没有" + args.size() + "个参数的公共方法");
	}

	/**
	 * intValue and longValue drop the fraction (3.9 becomes 3); types not listed get the value
	 * unchanged.
	 */
	private Object toArg(Object value, Class<?> type) throws Exception {
		if (type == String.class) {
			return toStr(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return toBoolean(value);
		} else if (type == int.class || type == Integer.class) {
			return toNumber(value).intValue();
		} else if (type == long.class || type == Long.class) {
			return toNumber(value).longValue();
		} else if (type == double.class || type == Double.class) {
			return toNumber(value).doubleValue();
		} else if (type == BigDecimal.class) {
			return toNumber(value);
		}
		return value;
	}

	/** 按参数类型转换值：数字类型为BigDecimal（整数类型舍去小数），布尔类型为Boolean，其余为字符串 */
	private Object coerce(Object value, String type) throws Exception {
		// A null type means an undeclared parameter, and its value is kept as given.
		if (value == null || type == null) {
			return value;
		} else if (type.equals("float") || type.equals("decimal")) {
			return toNumber(value);
		} else if (type.equals("integer") || type.equals("biginteger")) {
			// RoundingMode.DOWN truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
			return toNumber(value).setScale(0, RoundingMode.DOWN);
		} else if (type.equals("boolean")) {
			return toBoolean(value);
		}
		// Every other type name, such as string or date, stores the value's text.
		return toStr(value);
	}

	private BigDecimal toNumber(Object value) throws Exception {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		try {
			// The text is trimmed first; null and "" become "" and fail as "[]不是数字".
			return new BigDecimal(toStr(value).trim());
		} catch (NumberFormatException e) {
			throw new Exception("[" + toStr(value) + "]不是数字");
		}
	}

	private boolean toBoolean(Object value) throws Exception {
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (toStr(value).trim().equalsIgnoreCase("true") || toStr(value).trim().equalsIgnoreCase("false")) {
			return toStr(value).trim().equalsIgnoreCase("true");
		}
		throw new Exception("[" + toStr(value) + "]不是布尔值");
	}

	private static String toStr(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof BigDecimal) {
			// stripTrailingZeros then toPlainString avoids exponents: 2.50 gives "2.5", and 1E+2
			// gives "100".
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}

	private static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		// Text, comment and other non-element nodes are skipped, and a null element gives an empty
		// list.
		for (org.w3c.dom.Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
