/*
 * Builds a Student with id 12 and name "12", validates it, then prints the message list, pass flag
 * and message line read from the student's stored result.
 */
package com.lanterex.test;

import com.lanterex.common.validate.ValidateResult;
import com.lanterex.common.validate.ValidationUtils;
import com.lanterex.web.user.Student;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class Test {

	public static void main(String[] args) throws ParseException, IOException {
		Student student = new Student();
		student.setId(12);
		student.setName("12");
		ValidationUtils.validate(student);
		// Any value returned by validate is unused; the outcome is read back from the student.
		ValidateResult result =student.getValidateResult();
		boolean passed = result.getResult();
		List<String> messageList = result.getMessageList();
		String messageLine = result.getMessageLine();
		System.out.println(messageList+""+passed+messageLine);
		
	}
	
}
