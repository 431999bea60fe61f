/*
 * Drives ColorTag through a mock JSP page and compares the written HTML: value is looked up in
 * colorVals, value:color pairs split on '|', for the font color, otherColor is the fallback, and
 * label replaces the font element.
 */
package com.lanterex.web.tag;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class ColorTagTest {

	/**
	 * One tag serves every render in a test, as a container may pool it; the reuse test depends on
	 * this.
	 */
	private final ColorTag tag = new ColorTag();

	/**
	 * Drives the tag as a JSP container does for <x:color ...>text</x:color>.
	 */
	private String render(String value, String colorVals, String otherColor, String label) throws Exception {
		MockPageContext page = new MockPageContext();
		tag.setPageContext(page);
		tag.setValue(value);
		tag.setColorVals(colorVals);
		tag.setOtherColor(otherColor);
		tag.setLabel(label);
		assertEquals(BodyTag.EVAL_BODY_BUFFERED, tag.doStartTag());
		// A container's body content clears its own buffer; the mock's clear would empty the page.
		tag.setBodyContent(new MockBodyContent("text", page.getOut()) {
			@Override
			public void clear() {
			}
		});
		tag.doInitBody();
		assertEquals(Tag.SKIP_BODY, tag.doAfterBody());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		// Flushes the page writer so the tag's output reaches the mock response.
		page.getOut().flush();
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	@Test
	public void writesTheMappedColorOrTheOtherColor() throws Exception {
		assertEquals("<font color=\"green\" >text</font>", render("2", "1:red|2:green", "blue", null));
		assertEquals("<font color=\"blue\" >text</font>", render("3", "1:red|2:green", "blue", null));
		// No match and no otherColor gives a bare <font> without a color attribute.
		assertEquals("<font>text</font>", render("3", "1:red|2:green", null, null));
	}

	@Test
	public void reusedTagForgetsEarlierColors() throws Exception {
		render("2", "1:red|2:green", "blue", null);
		// 2 was green in the first render; with only 1:red given now it falls back to blue.
		assertEquals("<font color=\"blue\" >text</font>", render("2", "1:red", "blue", null));
	}

	@Test
	public void labelReplacesFont() throws Exception {
		assertEquals("<span color=\"red\" >text</span>", render("1", "1:red", null, "span"));
	}

	@Test
	public void entryWithoutColonPrintsNoOpeningTag() throws Exception {
		// An entry without ':' drops the opening tag, but the closing tag is still written.
		assertEquals("text</font>", render("1", "1:red|green", null, null));
	}
}
