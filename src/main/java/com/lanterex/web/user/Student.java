/*
 * Student record checked by the validator: id must be present and at most 10, name present and at
 * least two characters, with 学号 and 姓名 naming them in messages.
 */
package com.lanterex.web.user;

import com.lanterex.common.orm.BasicDO;
import com.lanterex.common.validate.Validate;

/**
 * 学生
 */
public class Student extends BasicDO {

	@Validate(rule = "required|max[10]", comment = "学号")
	private Integer id;

	@Validate(rule = "required|minSize[2]", comment = "姓名")
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
