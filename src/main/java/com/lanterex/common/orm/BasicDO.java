/*
 * Gives each subclass one ValidateResult slot, read and replaced through its getter and setter; it
 * is null until first set.
 */
package com.lanterex.common.orm;

import com.lanterex.common.validate.ValidateResult;

/**
 * 数据对象基类，保存验证结果
 */
public class BasicDO {

	private ValidateResult validateResult;

	public ValidateResult getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(ValidateResult validateResult) {
		this.validateResult = validateResult;
	}
}
