/*
 * Checks a data object's fields against rules taken from @Validate annotations.
 * initialValidateRule fills four maps keyed by field name (rule string, regexp, wrapper type name,
 * display comment) and must run before validate(T). validate(T) reads each field by reflection,
 * checks it first against its rule string and then against its regexp, and stores a ValidateResult
 * on the object. Each rule string is split into single rules, and each rule is sent by name to a
 * check method that returns false or throws NumberFormatException on failure. A null value passes
 * every rule except required, and blank text passes the phone, email and regexp checks.
 */
package com.lanterex.common.validate;

import com.lanterex.common.logger.Logger;
import com.lanterex.common.logger.LoggerFactory;
import com.lanterex.common.orm.BasicDO;
import com.lanterex.common.utils.StringUtils;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ClassUtils;

/**
 * 简单的验证
 *
 */
public class Validation {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Eleven digits: a 1, then a digit from 1 to 9, then nine more, e.g. 13812345678.
	 */
	protected static final String MOBILE_PHONE_REGEX = "^(1[1-9][0-9]{9})$";
	/**
	 * Three digits, optionally in parentheses, then an optional dash or space, then eight digits,
	 * e.g. 010-12345678 or (010) 12345678.
	 */
	protected static final String LANDLINE_PHONE_REGEX = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})(\\d{4})$";
	protected static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	/**
	 * Rule names are matched case-sensitively, except custom, which is compared ignoring case.
	 */
	private static final String REQUIRED_RULE = "required"; // 必填项
	private static final String MAX_RULE = "max"; // 最大值
	private static final String MIN_RULE = "min"; // 最小值
	private static final String MAXSIZE_RULE = "maxSize"; // 最大长度
	private static final String MINSIZE_RULE = "minSize"; // 最小长度
	private static final String SIZE_RULE = "size"; // 长度限定
	private static final String EQUALS_RULE = "equals";
	private static final String ONEOF_RULE = "oneOf";
	private static final String PHONE_RULE = "phone";
	private static final String EMAIL_RULE = "email"; 
	private static final String CUSTOM_RULE = "custom";

	/**
	 * initialValidateRule fills all four maps together, so each annotated field has an entry in
	 * every map, possibly an empty string.
	 */
	private Map<String, String> validateRegexp; // fieldName, regexp
	private Map<String, String> validateRule; // fieldName,
												// validateRule(required|max[10]|min[1]|size[6])
	private Map<String, String> validateType; // fieldName, type
	private Map<String, String> fieldCommentMap; // 属性注释
	/**
	 * 验证方法
	 * @param data
	 */
	public <T> void validate(T data) {
		
		// Both maps are filled by initialValidateRule; if it was never called they are empty, and
		// the object gets a passing result.
		Map<String, String> rules = getValidateRule();
		Map<String, String> regexps = getValidateRegexp();
		
		Iterator<String> iterator = rules.keySet().iterator();
		Iterator<String> iteratorRe = regexps.keySet().iterator();
		
		// At the end the result is stored through a cast to BasicDO, so data must be a BasicDO
		// subclass.
		ValidateResult result = new ValidateResult();
		
		// 验证规则
		while(iterator.hasNext()) {
			String field = iterator.next();
			String rule = rules.get(field);
			
			// A reflection failure marks the field as failed without adding a message, so
			// getResult can be false while getMessageLine is empty.
			try {
				Object value = this.getValueFromData(field, data);
				List<String> messageList = this.validate(value, field, rule);
				
				if(messageList.size() > 0) {
					result.setResult(false);
					result.getFieldList().add(field);
					for(String message : messageList) {
						result.getMessageList().add(message);
					}
				}
			} catch(SecurityException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			} catch (IllegalArgumentException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			} catch (NoSuchFieldException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			} catch (IllegalAccessException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			}
		}
		
		// 直接正则表达式验证
		while(iteratorRe.hasNext()) {
			// This second pass walks the same field names, so a field that fails both its rules
			// and its regexp is listed twice in the field list.
			String field = iteratorRe.next();
			String regexp = regexps.get(field);
			
			try {
				Object value = this.getValueFromData(field, data);
				List<String> messageList = this.validateRe(value, field, regexp);
				
				if(messageList.size() > 0) {
					result.setResult(false);
					result.getFieldList().add(field);
					for(String message : messageList) {
						result.getMessageList().add(message);
					}
				}
			} catch(SecurityException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			} catch (IllegalArgumentException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			} catch (NoSuchFieldException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			} catch (IllegalAccessException e) {
				logger.error("Exception: {0}", e);
				result.setResult(false);
				result.getFieldList().add(field);
			}
		}
		
		// 设置结果
		((BasicDO)data).setValidateResult(result);
	}
	
	/**
	 * 正则表达式验证
	 * @param value
	 * @param field
	 * @param regexp
	 * @return
	 */
	private List<String> validateRe(Object value, String field, String regexp) {
		List<String> messageList = new ArrayList<String>();
		// A blank regexp, as stored for an annotation that gives none, or a null value adds no
		// message.
		if(StringUtils.isBlank(regexp)) {
			return messageList;
		}
		if(value ==null) {
			return messageList;
		}
		logger.info("正则表达式是" + regexp);
		// The trimmed toString of the value must match the whole pattern; blank text passes inside
		// customValidation.
		if(!this.customValidation(regexp, value.toString().trim())) {
			messageList.add(MessageFormat.format("{0} 正则表达式错误", this.getComment(field)));
		}
		return messageList;
	}
	/**
	 * 验证单个规则
	 * 
	 * @param value
	 *            数据内容
	 * @param fieldName
	 *            字段名称
	 * @param rules
	 *            规则(required|max[10]|min[1]|size[6])
	 * @return
	 */
	protected List<String> validate(Object value, String fieldName, String rules) {
		List<String> messageList = new ArrayList<String>();
		// The rule string is split into single rules by StringUtils.tokenizeToStringArray; they
		// are checked in order, and each can add at most one message.
		String rulesArray[] = StringUtils.tokenizeToStringArray(rules); // 分解验证规则
		// This is the declared type name, e.g. "java.lang.Integer". A primitive field is stored
		// under its wrapper, so "int" gives "java.lang.Integer".
		String dataType = this.getValidateType().get(fieldName); // 获得数据类型
		for (String singleRule : rulesArray) {
			singleRule = singleRule.trim(); // 当前规则
			if (StringUtils.isBlank(singleRule)) {
				continue;
			}
			// 单条规则中验证值
			String validateValue = singleRule;
			// A rule with a bracket after its name is split into a name and an argument: "max[10]"
			// gives rule "max" and value "10". A rule without brackets keeps its own name as its
			// value.
			if (singleRule.indexOf("[") > 0) { // 最大值、最小值等
				singleRule = singleRule.substring(0, singleRule.indexOf("["));
				validateValue = validateValue.substring(validateValue.indexOf("[") + 1, validateValue.indexOf("]"));
			}
			if (StringUtils.equals(REQUIRED_RULE, singleRule)) {
				if (value == null || (value instanceof String && StringUtils.isBlank((String) value))) {
					messageList.add(MessageFormat.format("{0} - 为必填项, 不能置空", this.getComment(fieldName)));
				}
			} else if(StringUtils.equalsIgnoreCase(CUSTOM_RULE, singleRule)) {
				// custom[java.lang.Double] replaces the declared type only for the rules after it
				// in this rule string, so it must come before the max or min rule it is meant to
				// change.
				dataType = validateValue; // 设置自定义的类型
			} else if (StringUtils.equals(MAX_RULE, singleRule)) { // 最大值验证
				// Example: an Integer field with value 12 and rule max[10] fails, and the message
				// names the limit 10. For a non-number or an unsupported type, the text of the
				// NumberFormatException becomes the message.
				if (value != null) {
					try {
						boolean result = this.maxValidation(dataType, value, validateValue);
						if (!result) {
							messageList.add(MessageFormat.format("{0} - 超出允许的最大值: {1}", this.getComment(fieldName), validateValue));
						}
					} catch (NumberFormatException e) {
						messageList.add(MessageFormat.format("{0} - {1}", this.getComment(fieldName), e.getMessage()));
					}
				}
			} else if (StringUtils.equals(MIN_RULE, singleRule)) { // 最小值验证
				if (value != null) {
					try {
						boolean result = this.minValidation(dataType, value, validateValue);
						if (!result) {
							messageList.add(MessageFormat.format("{0}小于允许的最小值: {1}", this.getComment(fieldName), validateValue));
						}
					} catch (NumberFormatException e) {
						messageList.add(MessageFormat.format("{0} - {1}", this.getComment(fieldName), e.getMessage()));
					}
				}
			} else if (StringUtils.equals(MAXSIZE_RULE, singleRule)) { // 最大字符长度
				// maxSize, minSize and size compare the length of toString. A
				// NumberFormatException from a non-numeric argument is not caught here and leaves
				// this method.
				if (value != null) {
					if (!this.maxSizeValidation(value, validateValue)) {
						messageList.add(MessageFormat.format("{0} - 最多允许: {1}个字符", this.getComment(fieldName), validateValue));
					}
				}
			} else if (StringUtils.equals(MINSIZE_RULE, singleRule)) { // 最小字符长度
				if (value != null) {
					if (!this.minSizeValidation(value, validateValue)) {
						messageList.add(MessageFormat.format("{0} - 至少需要: {1}个字符", this.getComment(fieldName), validateValue));
					}
				}
			} else if (StringUtils.equals(SIZE_RULE, singleRule)) { // 字符长度
				if (value != null) {
					if (!this.lengthValidation(value, validateValue)) {
						messageList.add(MessageFormat.format("{0} - 长度必须为: {1}个字符", this.getComment(fieldName), validateValue));
					}
				}
			} else if(StringUtils.equals(EQUALS_RULE, singleRule)) { // 等于
				// equals compares toString with the argument exactly, without trimming, unlike
				// oneOf.
				if(value != null) {
					if(!this.equalsValidation(value, validateValue)) {
						messageList.add(MessageFormat.format("{0} - 数据必须为: {1}", this.getComment(fieldName), validateValue));
					}
				}
			} else if(StringUtils.equals(ONEOF_RULE, singleRule)) {
				// oneOf skips blank values as well as null ones.
				if(value != null && !StringUtils.isBlank(value.toString())) {
					if(!this.oneOfValidation(value, validateValue)) {
						messageList.add(MessageFormat.format("{0} - 必须为其中之一: {1}", this.getComment(fieldName), validateValue));
					}
				}
			} else if(StringUtils.equals(PHONE_RULE, singleRule)) {
				// The value passes if its trimmed text is blank or fits either the mobile or the
				// landline pattern.
				if(value != null) {
					// 匹配手机号码或固定电话号码
					if(!this.phoneNumberValidation(value.toString().trim())) {
						messageList.add(MessageFormat.format("{0} - 不是有效的电话号码", this.getComment(fieldName), validateValue));
					}
				}
			} else if(StringUtils.equals(EMAIL_RULE, singleRule)) {
				if(value != null) {
					// 匹配email
					if(!this.emailValidation(value.toString().trim())) {
						messageList.add(MessageFormat.format("{0} - 不是有效的电子邮件地址", this.getComment(fieldName)));
					}
				}
			}
		}
		return messageList;
	}
	
	/**
	 * 自定义正则表达式验证，空值即为合法
	 * @param input
	 * @param value
	 * @return
	 */
	private boolean customValidation(String input, String value) {
		// Blank input passes before the pattern is compiled, so an empty optional field never
		// fails its regexp; the pattern is compiled again on every call.
		if(StringUtils.isBlank(value)) {
			return true;
		}
		Pattern pattern = Pattern.compile(input);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}
	/**
	 * 邮箱验证
	 * @param inputMail
	 * @return
	 */
	protected boolean emailValidation(String inputMail) {
		if(StringUtils.isBlank(inputMail)) {
			return true; // 为blank验证true
		}
		Pattern pattern = Pattern.compile(Validation.EMAIL_REGEX);

		Matcher matcher = pattern.matcher(inputMail);

		return matcher.matches();
	}
	
	/**
	 * 电话号码验证
	 * @param inputNumber
	 * @return
	 */
	protected boolean phoneNumberValidation(String inputNumber) {
		if(StringUtils.isBlank(inputNumber)) {
			return true;
		}
		boolean isValid = false;
		Pattern pattern = Pattern.compile(MOBILE_PHONE_REGEX);
		Matcher matcher = pattern.matcher(inputNumber);
		
		Pattern pattern2 = Pattern.compile(LANDLINE_PHONE_REGEX);
		Matcher matcher2 = pattern2.matcher(inputNumber);
		
		if(matcher.matches() || matcher2.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 其中之一
	 * 
	 * @param data
	 * @param consult
	 *            1|2|3|4
	 * @return
	 */
	protected boolean oneOfValidation(Object data, String consult) {
		boolean found = false;
		// Only the data is trimmed before it is compared with each option split on '|', so with
		// consult "1|2|3" the values 2 and " 2 " match and 4 does not.
		String dataValue = data.toString().trim();
		String consultArray[] = StringUtils.split(consult, '|');
		for(String consultString : consultArray) {
			if(StringUtils.equals(dataValue, consultString)) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * 等于
	 * @param data
	 * @param consult
	 * @return
	 */
	protected boolean equalsValidation(Object data, String consult) {
		String dataValue = data.toString();
		return StringUtils.equals(consult, dataValue);
	}
	/**
	 * 正好验证
	 * 
	 * @param data
	 *            字符类型数据
	 * @param consult
	 *            段数字
	 * @return
	 */
	protected boolean lengthValidation(Object data, String consult) {
		String dataValue = data.toString();
		// Uses String.length of toString, so size[6] passes "abcdef" and the Integer 123456 but
		// fails 12345.
		int length = Integer.parseInt(consult);
		return dataValue.length() == length;
	}

	/**
	 * 最小字符长度验证
	 * 
	 * @param data
	 *            字符类型数据
	 * @param consult
	 *            数字
	 * @return
	 */
	protected boolean minSizeValidation(Object data, String consult) {
		String dataValue = data.toString();
		int length = Integer.parseInt(consult);
		if (dataValue.length() < length) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 最大字符长度验证
	 * 
	 * @param data
	 *            数据内容
	 * @param consult
	 *            数字内容
	 * @return
	 */
	protected boolean maxSizeValidation(Object data, String consult) {
		String dataValue = data.toString();
		// Equal length passes: maxSize[3] accepts "abc" and rejects "abcd".
		int length = Integer.parseInt(consult);
		if (dataValue.length() > length) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 小于验证
	 * 
	 * @param dataType
	 * @param data
	 * @param consult
	 * @return
	 * @throws NumberFormatException
	 */
	protected boolean minValidation(String dataType, Object data, String consult) throws NumberFormatException {
		// The instanceof check comes first, then data is cast to the class named by dataType. Only
		// Integer, Double and Float are handled; any other type name throws NumberFormatException,
		// which validate turns into a message. A value equal to the limit passes.
		if (data instanceof Number) {
			if (StringUtils.equalsIgnoreCase(dataType, "java.lang.Integer")) {
				Integer consultValue = Integer.parseInt(consult);
				if (((Integer) data).intValue() < consultValue.intValue()) {
					return false;
				} else {
					return true;
				}
			} else if (StringUtils.equalsIgnoreCase(dataType, "java.lang.Double")) {
				Double consultValue = Double.parseDouble(consult);
				if (((Double) data).doubleValue() < consultValue.doubleValue()) {
					return false;
				} else {
					return true;
				}
			} else if (StringUtils.equalsIgnoreCase(dataType, "java.lang.Float")) {
				Float consultValue = Float.parseFloat(consult);
				if (((Float) data).floatValue() < consultValue.floatValue()) {
					return false;
				} else {
					return true;
				}
			} else {
				throw new NumberFormatException("不支持的自定义类型: " + dataType);
			}
		} else {
			throw new NumberFormatException("非数字类型, 不符合验证规则.");
		}
	}

	/**
	 * 大于验证
	 * 
	 * @param dataType
	 * @param data
	 * @param consult
	 * @return
	 * @throws NumberFormatException
	 */
	protected boolean maxValidation(String dataType, Object data, String consult) throws NumberFormatException {

		// Works like minValidation with the comparison reversed: max[10] passes 10 and fails 11.
		if (data instanceof Number) {
			if (StringUtils.equalsIgnoreCase(dataType, "java.lang.Integer")) {
				Integer consultValue = Integer.parseInt(consult);
				if (((Integer) data).intValue() > consultValue.intValue()) {
					return false;
				} else {
					return true;
				}
			} else if (StringUtils.equalsIgnoreCase(dataType, "java.lang.Double")) {
				Double consultValue = Double.parseDouble(consult);
				if (((Double) data).doubleValue() > consultValue.doubleValue()) {
					return false;
				} else {
					return true;
				}
			} else if (StringUtils.equalsIgnoreCase(dataType, "java.lang.Float")) {
				Float consultValue = Float.parseFloat(consult);
				if (((Float) data).floatValue() > consultValue.floatValue()) {
					return false;
				} else {
					return true;
				}
			} else {
				throw new NumberFormatException("不支持的自定义类型: " + dataType);
			}
		} else {
			throw new NumberFormatException("非数字类型, 不符合验证规则.");
		}
	}

	protected <T> Object getValueFromData(String fieldName, T data) throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// Finds only fields declared on the data's own class, the same ones initialValidateRule
		// scans; setAccessible lets private fields be read.
		Field field = data.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(data);
	}

	protected <T> void initialValidateRule(T data) {
		// getDeclaredFields skips superclass fields, so only annotated fields declared on this
		// class get rules.
		Field[] fields = data.getClass().getDeclaredFields();
		for (Field field : fields) {
			Validate annotation = field.getAnnotation(Validate.class);
			if (annotation != null) {
				// 设置验证规则
				String rule = annotation.rule();
				// One outer pair of braces is dropped, so "{required|max[10]}" becomes
				// "required|max[10]".
				if(StringUtils.startsWith(rule, "{")) {
					rule = rule.substring(1);
				}
				if(StringUtils.endsWith(rule, "}")) {
					rule = rule.substring(0, rule.length() - 1);
				}
				String regex = annotation.regexp();
				this.getValidateRegexp().put(field.getName(), regex);
				this.getValidateRule().put(field.getName(), rule);
				// 设置验证的数据类型
				this.getValidateType().put(field.getName(), ClassUtils.primitiveToWrapper(field.getType()).getName());
				// 属性注释
				String comment = annotation.comment();
				this.getFieldCommentMap().put(field.getName(), comment);
			}
		}
	}

	/**
	 * Each map getter creates its map on first use, so callers never get null.
	 */
	protected Map<String, String> getValidateType() {
		if (validateType == null) {
			validateType = new HashMap<String, String>();
		}
		return validateType;
	}

	protected Map<String, String> getValidateRule() {
		if (validateRule == null) {
			validateRule = new HashMap<String, String>();
		}
		return validateRule;
	}

	protected Map<String, String> getFieldCommentMap() {
		if (fieldCommentMap == null) {
			fieldCommentMap = new HashMap<String, String>();
		}
		return fieldCommentMap;
	}
	
	protected Map<String, String> getValidateRegexp() {
		if (validateRegexp == null) {
			validateRegexp = new HashMap<String, String>();
		}
		return validateRegexp;
	}


	/**
	 * Falls back to the field name when the annotation comment is blank.
	 */
	private String getComment(String fieldName) {
		return StringUtils.isBlank(this.getFieldCommentMap().get(fieldName)) ? fieldName : this.getFieldCommentMap().get(fieldName);
	}
}
