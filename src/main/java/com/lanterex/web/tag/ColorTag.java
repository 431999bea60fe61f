/*
 * JSP body tag that wraps its body in an element named by label (default "font") and adds a color
 * attribute, looked up in colorVals by value, or taken from otherColor when the lookup is blank.
 * doStartTag parses the map and writes the opening tag, doAfterBody copies the buffered body to
 * the enclosing writer once, and doEndTag writes the closing tag.
 */
package com.lanterex.web.tag;

import com.lanterex.common.logger.Logger;
import com.lanterex.common.logger.LoggerFactory;
import com.lanterex.common.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ColorTag extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	protected static final Logger logger=LoggerFactory.getLogger(ColorTag.class);
	private String value;
	private String colorVals;
	private String otherColor;
	private String label;
	/**
	 * Rebuilt from colorVals on each doStartTag.
	 */
	private Map<String,String> colors=new HashMap<String,String> ();
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getColorVals() {
		return colorVals;
	}
	public void setColorVals(String colorVals) {
		this.colorVals = colorVals;
	}
	@Override
	public void doInitBody() throws JspException {
	} 
	@Override
	public int doStartTag() throws JspException {
		try{
			if(StringUtils.isBlank(label)){
				label="font";
			}
			// A pooled tag is reused, so the colors of an earlier use are dropped first.
			this.colors.clear();
			// colorVals has the form "key:color|key:color|..."
			String[] colourVal=colorVals.trim().split("\\|");
			for(String val:colourVal){
				// A null colorVals or an entry without a colon throws here; the catch logs it, so
				// no opening tag is written while doEndTag still writes the closing one.
				String[] item= val.trim().split(":");
				this.colors.put(item[0], item[1]);
			}
			JspWriter out= this.pageContext.getOut();
			StringBuffer sb= new StringBuffer("<");
			sb.append(label);
			String color=colors.get(this.value);
			String c=color;
			// Example: with colorVals "1:red|2:blue", value "2" gives <font color="blue" >; value
			// "3" with otherColor "gray" gives color "gray"; with neither, just <font>. c becomes
			// otherColor only when color is blank, because || short-circuits.
			if(StringUtils.isNotBlank(color)||StringUtils.isNotBlank(c=otherColor))
				sb.append(" color=\"").append(c).append("\" ");
			sb.append(">");
			out.print(sb.toString());
		} catch (Exception e) {
			logger.error("生成颜色标签：{0},-> {1}当前位置时出错，出错原因：{2}",this.value,this.colorVals,e);
		}
		// Buffered evaluation routes the body through bodyContent, which doAfterBody then flushes.
		return EVAL_BODY_BUFFERED;
	}
	@Override
	public int doEndTag() throws JspException {
		try{
			JspWriter out= this.pageContext.getOut();
			StringBuffer sb= new StringBuffer("</");
			sb.append(label).append(">");
			out.print(sb.toString());
		} catch (IOException e) {
			logger.error("生成颜色标签: {0}",e);
		}
		return EVAL_PAGE;
	}
	
	@Override
	public int doAfterBody() throws JspException {
		try {
			BodyContent bodyCont = getBodyContent();
			JspWriter out = bodyCont.getEnclosingWriter();
			bodyContent.writeOut(out);
			bodyContent.clearBody();
		}catch (Exception e) {
			logger.error("Exception: {0}", e);
		}
		// The body is evaluated only once.
		return SKIP_BODY;
	}
	public String getOtherColor() {
		return otherColor;
	}
	public void setOtherColor(String otherColor) {
		this.otherColor = otherColor;
	}

}
