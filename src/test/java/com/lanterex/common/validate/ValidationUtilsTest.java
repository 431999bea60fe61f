/*
 * Sets fields on small BasicDO subclasses, each field carrying one @Validate rule, runs the
 * validator and reads the ValidateResult it leaves on the object: the pass flag, failed field
 * names and messages. Form covers each rule at and past its bounds, Broken covers rules that
 * cannot be applied, and Other is an object lacking the fields its rules name.
 */
package com.lanterex.common.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanterex.common.orm.BasicDO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ValidationUtilsTest {

	public static class Form extends BasicDO {
		/**
		 * The braced rule is checked as required, and comment replaces the field name in messages,
		 * so the failure reads 名称 rather than name.
		 */
		@Validate(rule = "{required}", comment = "名称")
		String name;
		@Validate(rule = "max[10]|min[2]")
		int count;
		/**
		 * Declared Object but holding a Double; 1.5 and 9.5 pass, while 10.0 and 1.0 fail.
		 */
		@Validate(rule = "custom[java.lang.Double]|max[9.5]|min[1.5]")
		Object amount;
		@Validate(rule = "maxSize[3]")
		String code;
		@Validate(rule = "minSize[2]")
		String nick;
		@Validate(rule = "size[4]")
		String pin;
		@Validate(rule = "equals[yes]")
		String agree;
		/**
		 * The bracket-aware tokenizer keeps 1|2|3 as this rule's one argument.
		 */
		@Validate(rule = "oneOf[1|2|3]")
		String level;
		@Validate(rule = "phone")
		String phone;
		@Validate(rule = "email")
		String email;
		@Validate(regexp = "[a-z]+")
		String word;
	}

	/**
	 * A numeric rule on text fails with its own message; an unreadable bound fails the field with
	 * no message.
	 */
	public static class Broken extends BasicDO {
		@Validate(rule = "max[10]")
		String text;
		@Validate(rule = "maxSize[x]")
		String code;
	}

	public static class Other extends BasicDO {
	}

	private static Form form(String name, Integer count, Double amount, String code, String nick, String pin,
			String agree, String level, String phone, String email, String word) {
		Form form = new Form();
		form.name = name;
		form.count = count;
		form.amount = amount;
		form.code = code;
		form.nick = nick;
		form.pin = pin;
		form.agree = agree;
		form.level = level;
		form.phone = phone;
		form.email = email;
		form.word = word;
		return form;
	}

	private static ValidateResult validate(BasicDO data) {
		ValidationUtils.validate(data);
		return data.getValidateResult();
	}

	/**
	 * Compares as sets and by size, so order is free but each message must appear exactly once.
	 */
	private static void assertMessages(List<String> actual, String... expected) {
		assertEquals(new HashSet<String>(Arrays.asList(expected)), new HashSet<String>(actual));
		assertEquals(expected.length, actual.size());
	}

	@Test
	public void acceptsValuesAtTheBoundsOfEveryRule() {
		ValidateResult low = validate(form("x", 2, 1.5, "abc", "ab", "1234", "yes", "1", "13812345678", "a@b.com", "abc"));
		ValidateResult high = validate(form("x", 10, 9.5, "", "abcdef", "abcd", "yes", "3", "010-12345678", "a.b@c.cn", "z"));
		for (ValidateResult result : Arrays.asList(low, high)) {
			assertTrue(result.getMessageList().toString(), result.getResult());
			assertEquals("", result.getMessageLine());
		}
	}

	@Test
	public void reportsEachBrokenRule() {
		// One bad value per field, so all 11 fields fail; max messages use " - " after the name
		// while min messages don't.
		ValidateResult result = validate(form(" ", 11, 10.0, "abcd", "a", "123", "no", "4", "12345", "a@b", "ABC"));
		assertFalse(result.getResult());
		assertEquals(11, result.getFieldList().size());
		assertMessages(result.getMessageList(), "名称 - 为必填项, 不能置空", "count - 超出允许的最大值: 10",
				"amount - 超出允许的最大值: 9.5", "code - 最多允许: 3个字符", "nick - 至少需要: 2个字符",
				"pin - 长度必须为: 4个字符", "agree - 数据必须为: yes", "level - 必须为其中之一: 1|2|3",
				"phone - 不是有效的电话号码", "email - 不是有效的电子邮件地址", "word 正则表达式错误");

		// Null values skip every rule but required, so only name, count 1 below 2 and amount 1.0
		// below 1.5 are reported.
		result = validate(form(null, 1, 1.0, null, null, null, null, null, null, null, null));
		assertMessages(result.getMessageList(), "名称 - 为必填项, 不能置空", "count小于允许的最小值: 2",
				"amount小于允许的最小值: 1.5");
	}

	@Test
	public void marksNonNumericAndUnreadableFieldsFailed() {
		Broken broken = new Broken();
		broken.text = "abc";
		broken.code = "abc";
		ValidateResult result = validate(broken);
		assertFalse(result.getResult());
		assertEquals(new HashSet<String>(Arrays.asList("text", "code")), new HashSet<String>(result.getFieldList()));
		assertMessages(result.getMessageList(), "text - 非数字类型, 不符合验证规则.");

		// Rules read from one class, applied to an object that has none of those fields.
		Validation validation = new Validation();
		validation.initialValidateRule(broken);
		Other other = new Other();
		validation.validate(other);
		assertFalse(other.getValidateResult().getResult());
		assertEquals(new HashSet<String>(Arrays.asList("text", "code")), new HashSet<String>(other.getValidateResult().getFieldList()));
		// The absent fields fail without messages, so the message line is empty.
		assertEquals("", other.getValidateResult().getMessageLine());
	}

	@Test
	public void phoneNumberAcceptsMobileAndLandlineOnly() {
		assertTrue(ValidationUtils.phoneNumberValidation("13812345678"));
		// An area code in brackets passes, as does 010-12345678 above; five digits fail.
		assertTrue(ValidationUtils.phoneNumberValidation("(010) 12345678"));
		assertFalse(ValidationUtils.phoneNumberValidation("12345"));
	}
}
