/*
 * Feeds pseudo-code scripts to RuleValidationTools.validScript with a fixed set of names:
 * parameters 年龄 and 结果, rule R1 and function 取整. Each script must be rejected with exactly the
 * given ComplieException message, covering unknown names, statement structure and expression
 * faults. The empty-expression case calls LexicalAnalyser directly, since it raises a
 * SyntaxException instead.
 */
package com.obmerex.shufflestudio.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.util.formula.LexicalAnalyser;

import java.util.Arrays;

import org.junit.Test;

/**
 * 规则伪码的各类错误及其提示
 */
public class RuleLanguageErrorsTest {

	/**
	 * fail(script) is reached only if validation returns normally; its AssertionError is not a
	 * ComplieException, so it escapes the catch and names the accepted script.
	 */
	private static void assertError(String script, String message) {
		try {
			RuleValidationTools.validScript(script, Arrays.asList("年龄", "结果"), Arrays.asList("R1"),
					Arrays.asList(new Function("取整", "com.obmerex.Round")));
			fail(script);
		} catch (ComplieException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void unknownNames() {
		assertError("如果 $收入>1 那么{}", "参数[收入]未定义");
		assertError("$分数:=1;", "参数[分数]未定义");
		// 求和 is not among the given functions, while 取整 is.
		assertError("$结果:=@求和($年龄);", "函数[求和]未定义");
		assertError("如果 $年龄>1 那么{@规则调用('R9');}", "规则[R9]不存在");
	}

	@Test
	public void statements() {
		assertError("如果 $年龄>1 那么{\n$结果:=1;", "第1行：'{'缺少对应的'}'");
		assertError("如果 $年龄>1 那么{\n}\n}", "第3行：多了'}'");
		assertError("如果 $年龄>1 {}", "第1行：'如果'后缺少'那么'");
		assertError("如果 那么{}", "第1行：'如果'后缺少条件");
		assertError("如果 $年龄>1 那么 $结果:=1;", "第1行：'那么'后缺少'{'");
		assertError("$结果:=1;\n否则{}", "第2行：'否则'前缺少'如果'语句");
		assertError("'a':=1;", "第1行：赋值语句['a':=1]的左边必须是参数");
		assertError("$结果:=;", "第1行：赋值语句[$结果:=]缺少右边的表达式");
		assertError("#说明", "注释缺少结束的'#'：#说明");
	}

	@Test
	public void expressions() throws Exception {
		assertError("如果 $年龄 == 18 那么{}", "表达式[$年龄 == 18]中运算符'='的位置不正确");
		assertError("如果 ($年龄>1 那么{}", "表达式[($年龄>1]缺少')'");
		assertError("如果 $年龄>1) 那么{}", "表达式[$年龄>1)]中多了')'");
		assertError("如果 $年龄 18 那么{}", "表达式[$年龄 18]中[18]前缺少运算符");
		assertError("如果 $年龄 ^ 2 那么{}", "表达式[$年龄 ^ 2]中有不能识别的符号[^]");
		assertError("$结果:=$年龄+;", "表达式[$年龄+]不完整");
		assertError("$结果:=@取整 $年龄;", "表达式[@取整 $年龄]中函数[@取整]后缺少'('");
		assertError("$结果:='成年;", "字符串缺少结束的引号：'成年;");
		// 条件、操作对话框只检查表达式
		try {
			// A blank formula has no tokens, so the analyser refuses it as empty.
			new LexicalAnalyser().parseTheFormula(" ");
			fail();
		} catch (com.obmerex.shuffle.exception.SyntaxException e) {
			assertEquals("表达式为空", e.getMessage());
		}
	}
}
